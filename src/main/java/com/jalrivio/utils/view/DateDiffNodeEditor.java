/*
 * Builds the Swing panel that edits a date-difference node's two dates and on-error target, and
 * can compute the difference on demand. display() builds the panel on its first call, then fills
 * the fields from the node object stored under the "datediff.key" attribute. save() copies the
 * fields back to that object and records the node's current return value with the test execution.
 * The Execute Now button calls execute(), which expands both dates, validates, calls
 * DateUtils.dateDiff inside a processing dialog and refreshes the results view.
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
import com.jalrivio.utils.controller.DateDiffNode;
import com.jalrivio.utils.impl.DateUtils;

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
 * This is the editor for the DateDiffNode.
 */
public class DateDiffNodeEditor extends CustomEditor {
	/**
	 * Commons logging instance
	 */
	protected static Log cat = LogFactory.getLog(DateDiffNodeEditor.class);

	/**
	 * Form and results view, created together by setup() from the first display() call.
	 */
	private JPanel editor;
	private ViewResultMasterPanel results;
	/**
	 * Combo for the start date text; display() treats null here as the sign that setup() has not
	 * run.
	 */
	private PrefillCombo fromDateCB;
	/**
	 * Combo for the end date text, filled and saved alongside the start date.
	 */
	private PrefillCombo toDateCB;
	/**
	 * Target node for errors; an empty choice is refused and a property reference is accepted.
	 */
	private NodeListDropdown onError;

	/**
	 * standard ctor
	 * 
	 */
	public DateDiffNodeEditor() {
	}

	/**
	 * Both panels are built first, then the form goes at the top and the results view takes the
	 * centre.
	 */
	private void setup() {
		setupEditor();
		setupResponseEditor();
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}

	private void setupEditor() {
		fromDateCB = new PrefillCombo(40, "fromDate", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		fromDateCB.saveCurrentEntry();

		toDateCB = new PrefillCombo(40, "toDate", null, null, LisaPrefs
				.getLisaPrefsObj(), true, this);
		toDateCB.saveCurrentEntry();

		onError = new NodeListDropdown("On Error: ");
		onError.setAllowEmpty(false);
		onError.setAllowProperty(true);

		JButton trymeB = new JButton("Execute Now");
		// The button only calls execute(), keeping all run-time work there.
		trymeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				execute();
			}
		});
		JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
		execholder.add(trymeB);

		editor = new JPanel(new GridBagLayout());
		editor.setBorder(Borders.createGroupBox(null));
		GridBagHelper.addRow2GB(editor, new JLabel("From Date: "), fromDateCB
				.getComponent());
		GridBagHelper.addRow2GB(editor, new JLabel("To Date: "), toDateCB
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
		// Both dates are expanded before validation, so expansion runs even when the form is then
		// rejected.
		TestExec ts = tci.getTestExec();
		// expand properties first, is a no-op if there are none
		final String fromDate = ts.parseInState(fromDateCB.getText());
		cat.debug("######## fromDate value: #########" + fromDate);

		// expand properties first, is a no-op if there are none
		final String toDate = ts.parseInState(toDateCB.getText());
		cat.debug("######## toDate value: #########" + toDate);

		// check current fields in editor, do nothing if invalid
		String msg = isEditorValid();
		// Only the start date field and the error node are checked; an empty end date passes
		// through to dateDiff as its expanded text.
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}

		try {
			// Perform date comparison
			LisaGuiPanel
					.doProcessingDialog(
							getName(),
							this,
							"Doing date comparison",
							new ProcessingCallback() {
								public void doCallback(Object o)
										throws Throwable {
									// The long returned by DateUtils becomes the node's return
									// value; its unit and sign are set inside DateUtils.
									long dateDiffResponse = DateUtils.dateDiff(
											fromDate, toDate);
									ni.setRet(dateDiffResponse);
								}
							}, true);
		} catch (ProcessingDialogCancelledException can) {
			// On cancel only a log line is written; the results view is still refreshed below.
			cat
					.info("You gave up, but the date comparison will continue until it completes in the background.");
		} catch (Throwable tw) {
			LisaGuiPanel.errorMsg(this, getName(),
					"Error executing comparison:  " + tw.getMessage(), tw);
		}

		// Runs after success, cancel or error alike, so the results view is saved and pointed at
		// this node each time.
		results.save();
		results.setNodeInfo(tci, ni);
	}

	/**
	 * this is called when the node is selected in the editor
	 */
	public void display() {
		// initially, no panel created
		if (fromDateCB == null) {
			setup();
		}

		TestNodeInfo ni = (TestNodeInfo) getController();
		// The cast throws ClassCastException for an attribute of another type, and a missing
		// attribute gives a NullPointerException when the fields are filled.
		DateDiffNode dateDiff = (DateDiffNode) ni
				.getAttribute("datediff.key");
		// Set the field values
		fromDateCB.setText(dateDiff.getFromDate());
		toDateCB.setText(dateDiff.getToDate());
		// The node list is reloaded from the test case on each display, then the stored error node
		// is selected.
		onError.setList(ni.getTestCaseInfo().getNodes());
		onError.setCurrentNodeName(dateDiff.getErrorNode());

		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * checks for required fields
	 */
	public String isEditorValid() {
		// The first failing check's message is returned; null means the form may run.
		if (StrUtil.isEmpty(fromDateCB.getText())) {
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
		// The node's return value is recorded under its name before the dates are written back.
		cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
		// save node response for parsing
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(),
				ni.getRet());

		DateDiffNode dateDiff = (DateDiffNode) ni
				.getAttribute("datediff.key");
		// The raw field text is stored, so property references remain unexpanded in the node.
		dateDiff.setFromDate(fromDateCB.getText());
		dateDiff.setToDate(toDateCB.getText());

		dateDiff.setErrorNode(onError.getCurrentNodeName());
	}

}
