/*
 * Builds the Swing panel that edits a compression node's input text and on-error target, and can
 * run the compression on demand. display() builds the panel on its first call, then copies values
 * from the node object stored under the "compress.key" attribute into the fields. save() writes
 * the fields back to that object and records the node's current return value with the test
 * execution. The Execute Now button calls execute(), which expands properties, validates the form,
 * compresses inside a processing dialog and refreshes the results view.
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
import com.jalrivio.utils.controller.CompressNode;
import com.jalrivio.utils.impl.DataEncodeDecodeUtils;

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

/**
 * This is the editor for the CompressNode.
 */
public class CompressNodeEditor extends CustomEditor {
    /**
     * Commons logging instance
     */
    protected static Log cat = LogFactory.getLog(CompressNodeEditor.class);

    /**
     * The top form and the lower results view; both stay null until setup() runs from the first
     * display() call.
     */
    private JPanel editor;
    private ViewResultMasterPanel results;
    /**
     * Combo for the raw input text; while it is null, setup() has not yet run, and display() tests
     * exactly that.
     */
    private PrefillCombo inputDataCB;
    /**
     * Target node for errors; an empty choice is refused and a property reference is accepted.
     */
    private NodeListDropdown onError;

    /**
     * standard ctor
     * 
     */
    public CompressNodeEditor() {
    }

    /**
     * Both panels are built before they are added, so the form sits at the top and the results
     * view fills the remaining space.
     */
    private void setup() {
        setupEditor();
        setupResponseEditor();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
    }

    private void setupEditor() {
        inputDataCB = new PrefillCombo(40, "inputData", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
        inputDataCB.saveCurrentEntry();

        onError = new NodeListDropdown("On Error: ");
        onError.setAllowEmpty(false);
        onError.setAllowProperty(true);

        JButton trymeB = new JButton("Execute Now");
        // The button only delegates, so all run-time work and its checks live in execute().
        trymeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                execute();
            }
        });
        JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
        execholder.add(trymeB);

        editor = new JPanel(new GridBagLayout());
        editor.setBorder(Borders.createGroupBox(null));
        GridBagHelper.addRow2GB(editor, new JLabel("Input Data: "), inputDataCB.getComponent());
        GridBagHelper.addRow2GB(editor, onError);
        GridBagHelper.addRow2GB(editor, execholder);
    }

    private void setupResponseEditor() {
        results = new ViewResultMasterPanel(false, true);
    }

    private void execute() {
        final TestNodeInfo ni = (TestNodeInfo) getController();
        final TestCaseInfo tci = ni.getTestCaseInfo();
        // Property expansion happens before validation, so it runs even when the form is then
        // rejected; the expanded text is held final for use inside the callback.
        TestExec ts = tci.getTestExec();
        // expand properties first, is a no-op if there are none
        final String inputData = ts.parseInState(inputDataCB.getText());
        cat.debug("######## inputData value: #########" + inputData);

        // check current fields in editor, do nothing if invalid
        String msg = isEditorValid();
        // Validation looks at the raw field text, not the expanded value; any message stops the
        // run after being shown.
        if (msg != null) {
            LisaGuiPanel.infoMsg(this, getName(), msg);
            return;
        }

        try {
            // Perform Compression
            LisaGuiPanel.doProcessingDialog(getName(), this, "Doing compression", new ProcessingCallback() {
                public void doCallback(Object o) throws Throwable {
                    // The compressed text becomes the node's return value, which save() later
                    // passes to the test execution as the node response.
                    String encoderResponse = DataEncodeDecodeUtils.compressData(inputData);
                    ni.setRet(encoderResponse);
                }
            }, true);
        } catch (ProcessingDialogCancelledException can) {
            // On cancel only a log line is written; the results view is still refreshed below.
            cat.info("You gave up, but the data compression will continue until it completes in the background.");
        } catch (Throwable tw) {
            LisaGuiPanel.errorMsg(this, getName(), "Error executing compression:  " + tw.getMessage(), tw);
        }

        // Reached after success, cancel or error alike, so the results view is saved and pointed
        // at this node every time.
        results.save();
        results.setNodeInfo(tci, ni);
    }

    /**
     * this is called when the node is selected in the editor
     */
    public void display() {
        // initially, no panel created
        if (inputDataCB == null) {
            setup();
        }

        TestNodeInfo ni = (TestNodeInfo) getController();
        // The cast throws ClassCastException if the attribute holds another type, and a missing
        // attribute gives a NullPointerException on the next line.
        CompressNode encoder = (CompressNode) ni.getAttribute("compress.key");

        inputDataCB.setText(encoder.getInputData());
        // The node list is reloaded from the test case on each display, then the stored error node
        // is selected.
        onError.setList(ni.getTestCaseInfo().getNodes());
        onError.setCurrentNodeName(encoder.getErrorNode());

        results.setNodeInfo(ni.getTestCaseInfo(), ni);
    }

    /**
     * checks for required fields
     */
    public String isEditorValid() {
        // Returns the first problem found as a message, or null when the form is complete.
        if (StrUtil.isEmpty(inputDataCB.getText())) {
            return "Need input Data";
        }
        if (onError.getCurrentNode() == null) {
            return "Please provide an On Error Node";
        }
        return null;
    }

    /**
     * saves current data responses
     */
    public void save() {
        TestNodeInfo ni = (TestNodeInfo) getController();
        // The node's current return value is recorded under its name before the field values are
        // copied back.
        cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
        // save node response for parsing
        ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

        CompressNode encoder = (CompressNode) ni.getAttribute("compress.key");
        // Field text is stored unexpanded, so property references stay in the node; execute()
        // expands them only for its trial run.
        encoder.setInputData(inputDataCB.getText());
        encoder.setErrorNode(onError.getCurrentNodeName());
    }

}
