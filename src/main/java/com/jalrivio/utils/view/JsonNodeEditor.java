/*
 * Provides the Swing editor for a node that converts XML input to JSON. display builds the form
 * once, fills it from the JSONNode stored on the controller under "json.key", and shows the node's
 * results. The Execute Now button passes the input through the test exec, validates the form, runs
 * JSONUtils.convertToJson under a processing dialog and stores the resulting text as the node's
 * return value. save writes that return value as the node response and copies the form back into
 * the JSONNode.
 */
package com.jalrivio.utils.view;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.NodeListDropdown;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.gui.LisaGuiPanel;
import com.itko.lisa.gui.LisaPrefs;
import com.itko.lisa.gui.ViewResultMasterPanel;
import com.itko.lisa.test.TestExec;
import com.itko.util.StrUtil;
import com.itko.util.swing.Borders;
import com.itko.util.swing.GridBagHelper;
import com.itko.util.swing.PrefillCombo;
import com.itko.util.swing.panels.ProcessingCallback;
import com.itko.util.swing.panels.ProcessingDialogCancelledException;
import com.jalrivio.utils.controller.JSONNode;
import com.jalrivio.utils.impl.JSONUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonNodeEditor extends CustomEditor {

	protected static Log cat = LogFactory.getLog(JsonNodeEditor.class);
	private JPanel editor;
	private ViewResultMasterPanel results;
	/**
	 * Holds the input text. It is created lazily by setup, so display treats a null value here as
	 * meaning the form has not been built yet.
	 */
	private PrefillCombo inputXmlCB;
	private NodeListDropdown onError;
	
    /**
     * Builds both panels before laying them out, because add needs the editor and results
     * components to exist. The form sits at the top and the result viewer fills the rest.
     */
    private void setup() {
        setupEditor();
        setupResponseEditor();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
    }

    private void setupEditor() {
        // The fixed key "inputXML" and the shared LisaPrefs object are handed to the combo, so
        // every instance of this editor uses the same key.
        inputXmlCB = new PrefillCombo(40, "inputXML", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
        inputXmlCB.saveCurrentEntry();
        
        onError = new NodeListDropdown("On Error: ");
        // An empty choice is disallowed and a property is allowed as the error target.
        // isEditorValid still rejects the form when no node is current.
        onError.setAllowEmpty(false);
        onError.setAllowProperty(true);

        JButton trymeB = new JButton("Execute Now");
        trymeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                execute();
            }
        });
        JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
        execholder.add(trymeB);

        // Build the editor panel
        editor = new JPanel(new GridBagLayout());
        editor.setBorder(Borders.createGroupBox(null));
        GridBagHelper.addRow2GB(editor, new JLabel("Input XML: "), inputXmlCB.getComponent());
        GridBagHelper.addRow2GB(editor, onError);
        GridBagHelper.addRow2GB(editor, execholder);

    }

    private void setupResponseEditor() {
        results = new ViewResultMasterPanel(false, true);
    }

    private void execute() { 
    	TestNodeInfo ni = (TestNodeInfo) getController();
        final TestCaseInfo tci = ni.getTestCaseInfo();
        final TestExec ts = tci.getTestExec();
        
        // The resulting value, not the raw text, is what the callback converts. isEditorValid,
        // called next, looks only at the unparsed combo text.
        final String inputXml = ts.parseInState(inputXmlCB.getText());;
        cat.debug("######## InputXml value: #########" + inputXml);

        String msg = isEditorValid();
        // A non-null message means a field is missing. The user sees the message, nothing runs,
        // and the results view is not refreshed.
        if (msg != null) {
            LisaGuiPanel.infoMsg(this, getName(), msg);
            return;
        }

        try {
            // The conversion runs in the callback of a processing dialog. Only when it returns
            // without throwing does its JSON text become the node's return value, which save later
            // passes to saveNodeResponse.
            LisaGuiPanel.doProcessingDialog(getName(), this, "Doing json", new ProcessingCallback() {
                public void doCallback(Object requestObject) throws Throwable {
                	String jsonResponse = JSONUtils.convertToJson(inputXml);
                	ni.setRet(jsonResponse);
                }
            }, true);
        } catch (ProcessingDialogCancelledException can) {
        	// On cancel this code only logs; nothing here stops the callback.
        	cat.info("You gave up, but the json conversion will continue until it completes in the background.");
        } catch (Throwable tw) {
            // Any other failure, including one thrown by convertToJson, is shown as an error
            // dialog and setRet is skipped.
            LisaGuiPanel.errorMsg(this, getName(), "Error executing json:  " + tw.getMessage(), tw);
        }
        
        // Success, cancel and error all reach these two calls: results.save first, then the view
        // is pointed at the test case and node again.
        results.save();
        
        results.setNodeInfo(tci, ni);
    }
	/**
	 * Builds the form on first use, then fills it from the JSONNode, which must be present under
	 * "json.key".
	 */
	public void display() {
		if (inputXmlCB == null) {
            setup();
        }

        // grab and display the input values
        TestNodeInfo ni = (TestNodeInfo) getController();
        JSONNode json = (JSONNode) ni.getAttribute("json.key");
                
        inputXmlCB.setText(json.getInputXML());
        
        // now that we've set things up, set up the lists correct as well
        onError.setList(ni.getTestCaseInfo().getNodes());
        // The dropdown receives the test case's node list before its current name is set from the
        // stored error node.
        onError.setCurrentNodeName(json.getErrorNode());

        // view the node information
        results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * Returns the first problem as a message, or null when the form can run. The input text is
	 * checked before the error node.
	 */
	public String isEditorValid() {
        if (StrUtil.isEmpty(inputXmlCB.getText())) {
            return "Need a input Xml";
        }
        if (onError.getCurrentNode() == null) {
            return "Please provide an On Error Node";
        }
        return null; // all ok
	}

	/**
	 * Reads the combos, so display must have built the form first. The current return value is
	 * saved as the node response before the form fields are copied into the JSONNode.
	 */
	public void save() {
        final TestNodeInfo ni = (TestNodeInfo) getController();
        cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
        ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
        
        JSONNode json = (JSONNode) ni.getAttribute("json.key");
        json.setInputXML(inputXmlCB.getText());
        json.setErrorNode(onError.getCurrentNodeName());
	}

	

}
