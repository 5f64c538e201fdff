/*
 * Builds the Swing panel that edits an email node's sender, recipients, subject, body, attachment
 * path and name, and on-error target, and can send the message on demand. display() builds the
 * panel on its first call, then fills all eight inputs from the node object stored under the
 * "email.key" attribute. save() copies them back to that object and records the node's current
 * return value with the test execution. The Execute Now button calls execute(), which expands
 * every field, validates, calls EmailUtils.sendEmailWithAttachments inside a processing dialog and
 * refreshes the results view.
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
import com.jalrivio.utils.controller.EmailNode;
import com.jalrivio.utils.impl.EmailUtils;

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
 * This is the editor for the EmailNode.
 */
public class EmailNodeEditor extends CustomEditor {
	/**
	 * Commons logging instance
	 */
	protected static Log cat = LogFactory.getLog(EmailNodeEditor.class);

	/**
	 * Form and results view, created together by setup() from the first display() call.
	 */
	private JPanel editor;
	private ViewResultMasterPanel results;
	/**
	 * Combo for the sender text; display() treats null here as the sign that setup() has not run.
	 */
	private PrefillCombo fromAddrCB;
	/**
	 * The other six combos hold the recipient, copy, subject, body, file path and file name, in
	 * the same order as the form rows.
	 */
	private PrefillCombo toAddrCB;
	private PrefillCombo ccCB;
	private PrefillCombo subjectCB;
	private PrefillCombo messageBodyCB;
	private PrefillCombo fileLocCB;
	private PrefillCombo fileNameCB;
	/**
	 * Target node for errors; an empty choice is refused and a property reference is accepted.
	 */
	private NodeListDropdown onError;

	/**
	 * standard ctor
	 * 
	 */
	public EmailNodeEditor() {
	}

	/**
	 * Both panels are built before they are added, the form at the top and the results view in the
	 * centre.
	 */
	private void setup() {
		setupEditor();
		setupResponseEditor();
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}

	/**
	 * Each combo is created and then has saveCurrentEntry() called on it, in the same pattern for
	 * all seven fields.
	 */
	private void setupEditor() {
		fromAddrCB = new PrefillCombo(40, "fromAddr", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		fromAddrCB.saveCurrentEntry();

		toAddrCB = new PrefillCombo(40, "toAddr", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		toAddrCB.saveCurrentEntry();

		ccCB = new PrefillCombo(40, "cc", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		ccCB.saveCurrentEntry();

		subjectCB = new PrefillCombo(40, "subject", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		subjectCB.saveCurrentEntry();

		messageBodyCB = new PrefillCombo(40, "messageBody", null, null,
				LisaPrefs.getLisaPrefsObj(), true, this);
		messageBodyCB.saveCurrentEntry();

		fileLocCB = new PrefillCombo(40, "fileLoc", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		fileLocCB.saveCurrentEntry();

		fileNameCB = new PrefillCombo(40, "fileName", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		fileNameCB.saveCurrentEntry();

		onError = new NodeListDropdown("On Error: ");
		onError.setAllowEmpty(false);
		onError.setAllowProperty(true);

		JButton trymeB = new JButton("Execute Now");
		// The button only calls execute(), so the expansion, checks and send all live there.
		trymeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				execute();
			}
		});
		JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
		execholder.add(trymeB);

		// Rows are added top to bottom in this order, ending with the error chooser and the button
		// row.
		editor = new JPanel(new GridBagLayout());
		editor.setBorder(Borders.createGroupBox(null));
		GridBagHelper.addRow2GB(editor, new JLabel("From: "), fromAddrCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("To: "), toAddrCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("CC: "), ccCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Subject: "), subjectCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Message: "), messageBodyCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("File Path: "), fileLocCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("Source File Name: "), fileNameCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, onError);
		GridBagHelper.addRow2GB(editor, execholder);
	}

	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}

	private void execute() {
		final TestNodeInfo ni = (TestNodeInfo) getController();
		final TestCaseInfo tci = ni.getTestCaseInfo();
		// All seven fields are expanded before validation, so expansion runs even when the form is
		// then rejected; each result is held final for the callback.
		TestExec ts = tci.getTestExec();
		// expand properties first, is a no-op if there are none
		final String fromAddr = ts.parseInState(fromAddrCB.getText());
		cat.debug("######## from: #########" + fromAddr);

		// expand properties first, is a no-op if there are none
		final String toAddr = ts.parseInState(toAddrCB.getText());
		cat.debug("######## to: #########" + toAddr);

		// expand properties first, is a no-op if there are none
		final String cc = ts.parseInState(ccCB.getText());
		cat.debug("######## CC: #########" + cc);

		// expand properties first, is a no-op if there are none
		final String subject = ts.parseInState(subjectCB.getText());
		cat.debug("######## subject: #########" + subject);

		// expand properties first, is a no-op if there are none
		final String messageBody = ts.parseInState(messageBodyCB.getText());
		cat.debug("######## messageBody: #########" + messageBody);

		// expand properties first, is a no-op if there are none
		final String fileLoc = ts.parseInState(fileLocCB.getText());
		cat.debug("######## fileLoc: #########" + fileLoc);
		
		// expand properties first, is a no-op if there are none
		final String fileName = ts.parseInState(fileNameCB.getText());
		cat.debug("######## fileName value: #########" + fileName);

		// check current fields in editor, do nothing if invalid
		String msg = isEditorValid();
		// Validation looks at raw text; if it returns a message, the dialog shows it and nothing
		// is sent.
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}

		try {
			// Send the email
			LisaGuiPanel
					.doProcessingDialog(
							getName(),
							this,
							"Doing email",
							new ProcessingCallback() {
								public void doCallback(Object o)
										throws Throwable {
									// The seven expanded values are passed by position; their
									// order must match the utility's parameters, or values land in
									// the wrong part of the message.
									boolean emailResponse = EmailUtils
											.sendEmailWithAttachments(fromAddr,
													toAddr, cc, subject,
													messageBody, fileLoc, fileName);
									// The boolean result becomes the node's return value, which
									// save() later records as the node response.
									ni.setRet(emailResponse);
								}
							}, true);
		} catch (ProcessingDialogCancelledException can) {
			// On cancel only a log line is written; the results view is still refreshed below.
			cat
					.info("You gave up, but the email will continue until it completes in the background.");
		} catch (Throwable tw) {
			// Any other failure from the send is shown in an error dialog with its message and the
			// throwable.
			LisaGuiPanel.errorMsg(this, getName(), "Error executing email:  "
					+ tw.getMessage(), tw);
		}

		// Reached after success, cancel or error alike, so the results view is saved and pointed
		// at this node each time.
		results.save();
		results.setNodeInfo(tci, ni);
	}

	/**
	 * this is called when the node is selected in the editor
	 */
	public void display() {
		// initially, no panel created
		if (fromAddrCB == null) {
			setup();
		}

		TestNodeInfo ni = (TestNodeInfo) getController();
		// The cast throws ClassCastException for an attribute of another type, and a missing
		// attribute gives a NullPointerException when the fields are filled.
		EmailNode email = (EmailNode) ni
				.getAttribute("email.key");
		// Set the field values
		fromAddrCB.setText(email.getFromAddr());
		toAddrCB.setText(email.getToAddr());
		ccCB.setText(email.getCc());
		subjectCB.setText(email.getSubject());
		messageBodyCB.setText(email.getMessageBody());
		fileLocCB.setText(email.getFileLoc());
		fileNameCB.setText(email.getFileName());
		// The node list is reloaded from the test case on each display, then the stored error node
		// is selected.
		onError.setList(ni.getTestCaseInfo().getNodes());
		onError.setCurrentNodeName(email.getErrorNode());

		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * checks for required fields
	 */
	public String isEditorValid() {
		// Only the sender field and the error node are checked; empty recipient, subject, body or
		// attachment fields all pass.
		if (StrUtil.isEmpty(fromAddrCB.getText())) {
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
		// The node's return value is recorded under its name before the fields are written back.
		cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
		// save node response for parsing
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(),
				ni.getRet());

		EmailNode email = (EmailNode) ni
				.getAttribute("email.key");
		// Raw field text is stored, so property references remain unexpanded in the node;
		// execute() expands them only for its trial send.
		email.setFromAddr(fromAddrCB.getText());
		email.setToAddr(toAddrCB.getText());
		email.setCc(ccCB.getText());
		email.setSubject(subjectCB.getText());
		email.setMessageBody(messageBodyCB.getText());
		email.setFileLoc(fileLocCB.getText());
		email.setFileName(fileNameCB.getText());

		// The error node name is copied last, from the dropdown's current choice.
		email.setErrorNode(onError.getCurrentNodeName());
	}

}
