/*
 * Provides the Swing editor for a node that runs a command line. display builds the form once and
 * fills the path, command and error node from the RunCommandNode stored under "commandline.key".
 * Execute Now passes both fields through the test exec, validates the form, calls
 * CommandLineUtils.runCommandLine in a processing dialog and stores its boolean result as the
 * node's return value. save writes that value as the node response and copies the form back into
 * the RunCommandNode.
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
import com.jalrivio.utils.controller.RunCommandNode;
import com.jalrivio.utils.impl.CommandLineUtils;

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

public class RunCommandNodeEditor extends CustomEditor {

	protected static Log cat = LogFactory.getLog(RunCommandNodeEditor.class);
	private JPanel editor;
	private ViewResultMasterPanel results;
	/**
	 * Command text. display treats a null value here as meaning the form has not been built yet.
	 */
	private PrefillCombo commandCB;
	private PrefillCombo commandPathCB;
	private NodeListDropdown onError;
	
    /**
     * The editor and results panels must exist before they are added, so both setup calls come
     * first.
     */
    private void setup() {
        setupEditor();
        setupResponseEditor();
        setLayout(new BorderLayout());
        add(editor, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
    }

    private void setupEditor() {
    	
        // The fixed keys "commandPath" and "command" are handed to the combos with the shared
        // LisaPrefs object, so every instance of this editor uses the same keys.
        commandPathCB = new PrefillCombo(40, "commandPath", null, null, LisaPrefs.getLisaPrefsObj(), true,
                this);
        commandPathCB.saveCurrentEntry();

        commandCB = new PrefillCombo(40, "command", null, null, LisaPrefs.getLisaPrefsObj(), true,
                this);
        commandCB.saveCurrentEntry();
        
        onError = new NodeListDropdown("On Error: ");
        // An empty choice is disallowed and a property is allowed. isEditorValid still requires a
        // current node.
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
        GridBagHelper.addRow2GB(editor, new JLabel("Path: "), commandPathCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Command: "), commandCB.getComponent());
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
        
        // Both values pass through parseInState before validation. The callback uses these parsed
        // strings, while isEditorValid checks the raw combo text.
        final String commandPath = ts.parseInState(commandPathCB.getText());;
        cat.debug("######## commandPath value: #########" + commandPath);
        
        final String command = ts.parseInState(commandCB.getText());;
        cat.debug("######## command value: #########" + command);

        String msg = isEditorValid();
        // On a validation message nothing runs and the results view is not refreshed.
        if (msg != null) {
            LisaGuiPanel.infoMsg(this, getName(), msg);
            return;
        }

        try {
            LisaGuiPanel.doProcessingDialog(getName(), this, "Doing Command Line call", new ProcessingCallback() {
                public void doCallback(Object requestObject) throws Throwable {
                		// The call yields a boolean, and that boolean, not any command output,
                		// becomes the node's return value.
                		boolean commandResponse = CommandLineUtils.runCommandLine(commandPath, command);
                		ni.setRet(commandResponse);
                }
            }, true);
        } catch (ProcessingDialogCancelledException can) {
        	// On cancel this code only logs; nothing here stops the callback.
        	cat.info("You gave up, but the command line run will continue until it completes in the background.");
        } catch (Throwable tw) {
            // Any other failure, including one thrown by runCommandLine, is shown as an error
            // dialog and setRet is skipped.
            LisaGuiPanel.errorMsg(this, getName(), "Error executing run command line:  " + tw.getMessage(), tw);
        }
        
        // Success, cancel and error all reach these two calls: results.save first, then the view
        // is pointed at the test case and node again.
        results.save();
        
        results.setNodeInfo(tci, ni);
    }
	/**
	 * Builds the form on first use, then fills it from the RunCommandNode, which must be present
	 * under "commandline.key".
	 */
	public void display() {
		if (commandCB == null) {
            setup();
        }

        // grab and display the input values
        TestNodeInfo ni = (TestNodeInfo) getController();
        RunCommandNode runCommand = (RunCommandNode) ni.getAttribute("commandline.key");
                
        commandCB.setText(runCommand.getCommand());
        commandPathCB.setText(runCommand.getCommandPath());
        
        // now that we've set things up, set up the lists correct as well
        onError.setList(ni.getTestCaseInfo().getNodes());
        onError.setCurrentNodeName(runCommand.getErrorNode());

        // view the node information
        results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * Only the command text and the error node are required. An empty path passes, and the command
	 * is checked first.
	 */
	public String isEditorValid() {
        if (StrUtil.isEmpty(commandCB.getText())) {
            return "Need input Data";
        }
        if (onError.getCurrentNode() == null) {
            return "Please provide an On Error Node";
        }
        return null; // all ok
	}

	/**
	 * Reads the combos, so display must have built the form first. The current return value is
	 * saved as the node response before command, path and error node name are copied into the
	 * RunCommandNode.
	 */
	public void save() {
        final TestNodeInfo ni = (TestNodeInfo) getController();
        cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
        ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
        
        RunCommandNode runCommand = (RunCommandNode) ni.getAttribute("commandline.key");
        runCommand.setCommand(commandCB.getText());
        runCommand.setCommandPath(commandPathCB.getText());
        runCommand.setErrorNode(onError.getCurrentNodeName());
	}

	

}
