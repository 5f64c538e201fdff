/*
 * Provides the design-time panel for a file-download node. display() builds the controls once and
 * loads the directory path, the field labelled URL (kept in fileName) and the on-error target from
 * the FileDownloadNode stored under the "filedownload.key" attribute. Execute Now calls
 * FileUtils.fileDownload with those two parsed values inside a processing dialog. The string it
 * returns becomes the node's return value and is shown in the results panel. save() passes that
 * return value to the test exec as the node response and writes the fields back onto the
 * FileDownloadNode.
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
import com.jalrivio.utils.controller.FileDownloadNode;
import com.jalrivio.utils.impl.FileUtils;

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

public class FileDownloadNodeEditor extends CustomEditor{

	protected static Log cat = LogFactory.getLog(FileDownloadNodeEditor.class);

	// editor controls
	private JPanel editor;
	/**
	 * Built in setupResponseEditor and refreshed after display() and every execute().
	 */
	private ViewResultMasterPanel results;
	private PrefillCombo dirPathCB;
	private PrefillCombo fileNameCB;
	private NodeListDropdown onError;

	/** Called once to setup the NodeEditor panels **/
	private void setup() {
		// setup the respective panels
		setupEditor();
		// The panels must be built before they are added: the form goes at the top, the results in
		// the centre.
		setupResponseEditor();
		// add the panels to this (BorderLayout)
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}

	/** Sets up the editor panel **/
	private void setupEditor() {

		// input fields
		dirPathCB = new PrefillCombo(40, "dirPath",
				null, null, LisaPrefs.getLisaPrefsObj(),
				true, this);
		dirPathCB.saveCurrentEntry();

		// Uses the same "fileName" preference key as FileCheckNodeEditor, even though this combo
		// is shown with the label "URL: ".
		fileNameCB = new PrefillCombo(40, "fileName",
				null, null, LisaPrefs.getLisaPrefsObj(),
				true, this);
		fileNameCB.saveCurrentEntry();

		// onError
		onError = new NodeListDropdown("On Error: ");
		// An empty choice is disallowed here, and isEditorValid separately rejects a null current
		// node.
		onError.setAllowEmpty(false);
		onError.setAllowProperty(true);

		// execute Button
		JButton trymeB = new JButton("Execute Now");
		trymeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execute();
			}
		});
		JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
		execholder.add(trymeB);

		// NOTE: editor is a Grid type JPanel
		editor = new JPanel(new GridBagLayout());
		editor.setBorder(Borders.createGroupBox(null));
		GridBagHelper.addRow2GB(editor, new JLabel("Directory Path: "), dirPathCB.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("URL: "), fileNameCB.getComponent());
		GridBagHelper.addRow2GB(editor, onError);
		GridBagHelper.addRow2GB(editor, execholder);
	}

	/** Sets up the response panel **/
	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}

	/** run file download */
	private void execute() {
		// The controller is cast to TestNodeInfo, so a controller of another type throws a
		// ClassCastException here.
		final TestNodeInfo ni = (TestNodeInfo) getController();
		TestCaseInfo tci = ni.getTestCaseInfo();
		TestExec ts = tci.getTestExec();
		final String dirPath = ts.parseInState(dirPathCB.getText());
		cat.debug("######## dirPath value: #########"+ dirPath);
		// The text of the URL-labelled field is parsed into fileName and captured as final for the
		// callback, as dirPath is above.
		final String fileName = ts.parseInState(fileNameCB.getText());
		cat.debug("######## fileName value: #########"+ fileName);
		// validate user input
		String msg = isEditorValid();
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}

		try {
			LisaGuiPanel.doProcessingDialog(getName(), this, "Doing file download",
					new ProcessingCallback() {
				public void doCallback(Object o) throws Throwable {
					// The URL value is passed first and the directory second, and the returned
					// string becomes the node's result.
					String fileNameResponse = FileUtils.fileDownload(fileName,dirPath);
					ni.setRet(fileNameResponse);
				}
			}, true);
		} catch (ProcessingDialogCancelledException can) {
			// A cancel is only logged; no message is shown to the user.
			cat.info( "You gave up, but the file download will continue until it completes in the background.");
		} catch (Throwable tw) {
			LisaGuiPanel.errorMsg(this, getName(), "Error executing file download:  " + tw.getMessage(), tw);
		}
		// Reached after success, cancel or failure; when fileDownload threw, setRet never ran and
		// the previous return value is displayed.
		results.save();
		results.setNodeInfo(tci, ni);
	}

	/** display once this node is selected **/
	public void display() {
		// dirPathCB is null only until setup() has built the controls.
		if (dirPathCB == null) {
			setup();
		}

		TestNodeInfo ni =  (TestNodeInfo) getController();
		// retrieve the front end side of the node
		FileDownloadNode  fileName = (FileDownloadNode) ni.getAttribute("filedownload.key");

		// fill in the input fields and the onError dropdown
		dirPathCB.setText(fileName.getDirPath());
		fileNameCB.setText(fileName.getFileName());
		// The dropdown is filled with the test case's nodes before the stored error node is
		// selected.
		onError.setList(ni.getTestCaseInfo().getNodes());
		onError.setCurrentNodeName(fileName.getErrorNode());

		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	// check errors
	public String isEditorValid() {
		// Only the directory path and the on-error node are required; an empty URL field passes
		// validation.
		if (StrUtil.isEmpty(dirPathCB.getText()))  return "Need input Data";
		if (onError.getCurrentNode() == null)
			return "Please provide an On Error Node";

		return null; // all ok
	}

	// save back to the FileDownload node for storage
	public void save() {
		final TestNodeInfo ni = (TestNodeInfo) getController();
		cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());

		// save ret as result
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

		// store on the real node
		FileDownloadNode  fileName = (FileDownloadNode) ni.getAttribute("filedownload.key");
		// Raw field text is stored, so the values are parsed again each time execute() runs.
		fileName.setDirPath(dirPathCB.getText());
		fileName.setFileName(fileNameCB.getText());
		fileName.setErrorNode(onError.getCurrentNodeName());
	}
}
