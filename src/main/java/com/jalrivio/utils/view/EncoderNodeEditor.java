/*
 * Provides the design-time panel for a decompression node. display() builds the controls on first
 * use, then loads the input text and on-error target from the EncoderNode stored under the
 * "decompress.key" attribute. Execute Now runs DataEncodeDecodeUtils.decompressData on the input
 * inside a processing dialog and stores the string it returns as the node's return value, which
 * the results panel then shows. save() passes that return value to the test exec as the node
 * response and copies the form back onto the EncoderNode. execute(), isEditorValid() and save()
 * read controls that only setup() creates, so display() must have run first.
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
import com.jalrivio.utils.controller.EncoderNode;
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

public class EncoderNodeEditor extends CustomEditor{

	protected static Log cat = LogFactory.getLog(EncoderNodeEditor.class);

	// editor controls
	private JPanel editor;
	/**
	 * Created in setupResponseEditor and refreshed with the node info after every display() and
	 * execute().
	 */
	private ViewResultMasterPanel results;
	private PrefillCombo inputDataCB;
	private NodeListDropdown onError;

	/** Called once to setup the NodeEditor panels **/
	private void setup() {
		// setup the respective panels
		setupEditor();
		// Both panels must exist before the add calls below, which place the form at the top and
		// the results panel in the centre.
		setupResponseEditor();
		// add the panels to this (BorderLayout)
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}

	/** Sets up the editor panel **/
	private void setupEditor() {

		// input field
		inputDataCB = new PrefillCombo(40, "inputData",
				null, null, LisaPrefs.getLisaPrefsObj(),
				true, this);
		inputDataCB.saveCurrentEntry();

		// onError
		onError = new NodeListDropdown("On Error: ");
		// Even with an empty choice disallowed here, isEditorValid still rejects a null current
		// node before anything runs.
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
		GridBagHelper.addRow2GB(editor, new JLabel("Input Binary Data: "), inputDataCB.getComponent());
		GridBagHelper.addRow2GB(editor, onError);
		GridBagHelper.addRow2GB(editor, execholder);
	}

	/** Sets up the response panel **/
	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}

	/** run decompression */
	private void execute() {
		// The controller is cast straight to TestNodeInfo, so any other controller type fails here
		// with a ClassCastException.
		final TestNodeInfo ni = (TestNodeInfo) getController();
		TestCaseInfo tci = ni.getTestCaseInfo();
		TestExec ts = tci.getTestExec();
		// Captured as final so the anonymous callback can use it; validation below checks the raw
		// field text, not this parsed value.
		final String inputData = ts.parseInState(inputDataCB.getText());
		cat.debug("######## inputData value: #########"+ inputData);

		// validate user input
		String msg = isEditorValid();
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}

		try {
			// The callback does the work, and the catch clauses below handle a cancelled dialog
			// and any other Throwable the call throws.
			LisaGuiPanel.doProcessingDialog(getName(), this, "Doing decompression",
					new ProcessingCallback() {
				public void doCallback(Object o) throws Throwable {
					String encoderResponse = DataEncodeDecodeUtils.decompressData(inputData);
					// The result is held on the node info, where save() later reads it back
					// through getRet().
					ni.setRet(encoderResponse);
				}
			}, true);
		} catch (ProcessingDialogCancelledException can) {
			cat.info( "You gave up, but the data decompression will continue until it completes in the background.");
		} catch (Throwable tw) {
			LisaGuiPanel.errorMsg(this, getName(), "Error executing decompression:  " + tw.getMessage(), tw);
		}
		// Reached after success, cancel or error alike; on error setRet was never called, so the
		// panel shows whatever return value the node already held.
		results.save();
		results.setNodeInfo(tci, ni);
	}

	/** display once this node is selected **/
	public void display() {
		// inputDataCB is null only until setup() has run, so the panels are built once per editor
		// instance.
		if (inputDataCB == null) {
			setup();
		}

		TestNodeInfo ni =  (TestNodeInfo) getController();
		// retrieve the front end side of the node
		EncoderNode  encoder = (EncoderNode) ni.getAttribute("decompress.key");

		// fill in the input field and the onError dropdown
		inputDataCB.setText(encoder.getInputData());
		// The dropdown is filled with the test case's nodes before the stored error node name is
		// selected.
		onError.setList(ni.getTestCaseInfo().getNodes());
		onError.setCurrentNodeName(encoder.getErrorNode());

		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	// check errors
	public String isEditorValid() {
		// Checks run in order and the first failure's message is returned; null means valid, and
		// execute() stops on any non-null result.
		if (StrUtil.isEmpty(inputDataCB.getText()))  return "Need input Data";
		if (onError.getCurrentNode() == null)
			return "Please provide an On Error Node";

		return null; // all ok
	}

	// save back to the Encoder node for storage
	public void save() {
		final TestNodeInfo ni = (TestNodeInfo) getController();
		cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());

		// save ret as result
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

		// store on the real node
		EncoderNode encoder = (EncoderNode) ni.getAttribute("decompress.key");
		// Only the raw field text is stored, so the value is run through parseInState again each
		// time execute() reads it.
		encoder.setInputData(inputDataCB.getText());
		encoder.setErrorNode(onError.getCurrentNodeName());
	}
}
