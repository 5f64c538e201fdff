/*
 * Provides the design-time panel for an FTP node. display() builds the controls once, then fills
 * user, password, host, path, file and on-error target from the FTPTestNode stored under the
 * "ftp.key" attribute. Execute Now calls FTPTestNode.runFTP with the parsed field values and
 * treats its result as a local file path. The whole content of that file becomes the node's return
 * value, which is shown in the results panel. save() passes that return value to the test exec as
 * the node response and writes every field back onto the FTPTestNode.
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
import com.itko.util.StreamHelp;
import com.itko.util.swing.Borders;
import com.itko.util.swing.GridBagHelper;
import com.itko.util.swing.PrefillCombo;
import com.itko.util.swing.panels.ProcessingCallback;
import com.itko.util.swing.panels.ProcessingDialogCancelledException;
import com.jalrivio.utils.controller.FTPTestNode;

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

public class FTPTestNodeEditor extends CustomEditor {

	protected static Log cat = LogFactory.getLog(FTPTestNodeEditor.class);

	// editor controls
	private JPanel editor;
	/**
	 * Built in setupResponseEditor and refreshed after each display() and execute().
	 */
	private ViewResultMasterPanel results;
	/**
	 * Each of these five combos gets a preference key of the runtime class name plus a suffix, so
	 * a subclass would get keys of its own.
	 */
	private PrefillCombo usernameCB;
	private PrefillCombo passwordCB;
	private PrefillCombo hostCB;
	private PrefillCombo pathCB;
	private PrefillCombo fileCB;
	private NodeListDropdown onError;


	/** setup the NodeEditor panels **/
	private void setup() {
		// setup the respective panels
		setupEditor();
		setupResponseEditor();
		// add the panels to this (BorderLayout)
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER); // note center takes extra space
	}

	/** Sets up the editor panel **/
	private void setupEditor() {

		// preset fields
		usernameCB = new PrefillCombo(40, this.getClass().getName() + ".user",
				null, null, LisaPrefs.getLisaPrefsObj(),
				false, this);

		passwordCB = new PrefillCombo(40, this.getClass().getName() + ".pwd",
				null, null, LisaPrefs.getLisaPrefsObj(),
				false, this);

		hostCB = new PrefillCombo(40, this.getClass().getName() + ".host",
				null, null, LisaPrefs.getLisaPrefsObj(),
				false, this);

		pathCB = new PrefillCombo(40, this.getClass().getName() + ".path",
				null, null, LisaPrefs.getLisaPrefsObj(),
				false, this);

		fileCB = new PrefillCombo(40, this.getClass().getName() + ".file",
				null, null, LisaPrefs.getLisaPrefsObj(),
				false, this);

		onError = new NodeListDropdown("On Error: ");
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

		editor = new JPanel(new GridBagLayout());
		editor.setBorder(Borders.createGroupBox(null));

		GridBagHelper.addRow2GB(editor, new JLabel("User: "), usernameCB.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Password: "), passwordCB.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Host: "), hostCB.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Path: "), pathCB.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("File: "), fileCB.getComponent());
		// The on-error row is added with no separate label, since the dropdown was built with its
		// own "On Error: " caption.
		GridBagHelper.addRow2GB(editor, onError);

		GridBagHelper.addRow2GB(editor, execholder);
	}

	/** setups up the response panel **/
	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}

	/** runs FTPTestNode and displays results **/
	private void execute() {
		// Assumes the controller is a TestNodeInfo; any other type throws a ClassCastException
		// here.
		final TestNodeInfo ni = (TestNodeInfo) getController();
		TestCaseInfo tci = ni.getTestCaseInfo();

		TestExec ts = tci.getTestExec();
		// All five values are run through the test exec's parseInState and captured as finals for
		// the callback; the raw text is what gets validated.
		final String user = ts.parseInState(usernameCB.getText());
		final String pwd = ts.parseInState(passwordCB.getText());
		final String host = ts.parseInState(hostCB.getText());
		final String path = ts.parseInState(pathCB.getText());
		final String file = ts.parseInState(fileCB.getText());

		// Only host, path, file and the on-error node are required; an empty user or password
		// still reaches runFTP.
		String msg = isEditorValid();
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}
		// run
		try {
			LisaGuiPanel.doProcessingDialog(getName(), this, "Doing FTP", new ProcessingCallback() {
				public void doCallback(Object o) throws Throwable {
					// actual node runtime
					String filePath = FTPTestNode.runFTP(host,user,pwd,path,file);
					// The entire file is read into one string, so the return value grows with the
					// downloaded file's size.
					String wholeFile = StreamHelp.readFileIntoString(filePath);
					ni.setRet(wholeFile);
				}
			}, true);
		} catch (ProcessingDialogCancelledException can) {
			// Logged only; the user gets no dialog for a cancel, unlike the error branch.
			cat.info( "You gave up, but the FTP will continue until it completes in the background.");
		} catch (Throwable tw) {
			LisaGuiPanel.errorMsg(this, getName(), "Error executing FTP:  " + tw.getMessage(), tw);
		} // end try
		// results
		results.setNodeInfo(tci, ni);
	}

	/** display once this node is selected **/
	public void display() {
		// usernameCB stays null until setup() runs, which makes this a build-once guard.
		if (usernameCB == null) {
			setup();
		}

		TestNodeInfo ni =  (TestNodeInfo) getController();
		// The node must have been stored under "ftp.key", or the getters below fail on a null
		// reference.
		FTPTestNode  ftp = (FTPTestNode) ni.getAttribute("ftp.key");
		usernameCB.setText(ftp.getUsername());
		passwordCB.setText(ftp.getPassword());
		hostCB.setText(ftp.getHost());
		pathCB.setText(ftp.getPath());
		fileCB.setText(ftp.getFile());
		onError.setList(ni.getTestCaseInfo().getNodes());
		onError.setCurrentNodeName(ftp.getErrorNode());

		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/** are all the fields filled out **/
	public String isEditorValid() {
		// Returns the first missing item's message, or null when all checks pass.
		if (StrUtil.isEmpty(hostCB.getText())) return "Need a host"; // could also put prompt in box and don't allow it
		if (StrUtil.isEmpty(pathCB.getText())) return "Need a path";
		if (StrUtil.isEmpty(fileCB.getText())) return "Need a file";
		if (onError.getCurrentNode() == null) return "Please provide an On Error Node";

		return null; // all ok
	}

	/** stores user input **/
	public void save() {
		final TestNodeInfo ni = (TestNodeInfo) getController();
		// The node response is keyed by the node's name and holds whatever getRet returns, which
		// is the last Execute Now result if one was run.
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

		// The raw field text is stored, not the parsed values, so parseInState runs again on the
		// next execution.
		FTPTestNode ftp = (FTPTestNode) ni.getAttribute("ftp.key");
		ftp.setUsername(usernameCB.getText());
		ftp.setPassword(passwordCB.getText());
		ftp.setHost(hostCB.getText());
		ftp.setPath(pathCB.getText());
		ftp.setFile(fileCB.getText());
		ftp.setErrorNode(onError.getCurrentNodeName());
	}
}
