/*
 * Swing editor for a test node backed by a StringToBytesNode stored under the attribute
 * "string2byte.key". It follows a fixed cycle: display() creates the UI once and fills it from
 * that object, and save() copies the input text and error node back after recording the node's
 * return value as its response. Execute Now calls execute(), which resolves the input text against
 * the test execution state and converts it with StringUtils.stringToBytes using the "UTF-8"
 * charset name. The resulting byte array becomes the node's return value, and the results panel is
 * then refreshed to show it.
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
import com.jalrivio.utils.controller.StringToBytesNode;
import com.jalrivio.utils.impl.StringUtils;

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
 * Lifecycle is driven by the framework through display(), isEditorValid() and save(), all acting
 * on the TestNodeInfo from getController().
 */
public class StringToBytesNodeEditor extends CustomEditor {

    protected static Log cat = LogFactory.getLog(StringToBytesNodeEditor.class);
    private JPanel editor;
    private ViewResultMasterPanel results;
    /**
     * Non-null exactly when setup() has run, which display() uses as its one-time build check.
     */
    private PrefillCombo inputDataCB;

    /**
     * Supplies the error node name; setAllowEmpty(false) requires a choice, while
     * setAllowProperty(true) also accepts a property reference.
     */
    private NodeListDropdown onError;

        /**
         * The editor and results panels are created first so both exist when placed in the
         * BorderLayout, with the form at NORTH and the results at CENTER.
         */
        private void setup() {
            setupEditor();
            setupResponseEditor();
            setLayout(new BorderLayout());
            add(editor, BorderLayout.NORTH);
            add(results, BorderLayout.CENTER);
        }

        private void setupEditor() {

            ///////////////// inputData /////////
            inputDataCB = new PrefillCombo(40, "inputData", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
            inputDataCB.saveCurrentEntry();

            onError = new NodeListDropdown("On Error: ");
            onError.setAllowEmpty(false);
            onError.setAllowProperty(true);

            JButton trymeB = new JButton("Execute Now");

            // Executes with the current widget contents; nothing is written to the node's settings
            // object by this action.
            trymeB.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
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
            TestNodeInfo ni = (TestNodeInfo) getController();
            TestCaseInfo tci = ni.getTestCaseInfo();
            TestExec ts = tci.getTestExec();
            // Resolution happens before validation, and the empty check in isEditorValid() looks
            // at the unresolved combo text.
            final String inputData = ts.parseInState(inputDataCB.getText());
            cat.debug("######## inputData value: #########" + inputData);

            String msg = isEditorValid();
            if (msg != null) {
                LisaGuiPanel.infoMsg(this, getName(), msg);
                return;
            } else {
                try {
                    LisaGuiPanel.doProcessingDialog(getName(), this, "Doing string to bytes conversion", new ProcessingCallback() {
                        @Override
                        public void doCallback(Object data) throws Throwable {
                            // The charset name is fixed here, so the conversion does not depend on
                            // the platform's default encoding.
                            byte[] encoderResponse = StringUtils.stringToBytes(
                                inputData,"UTF-8"
                                );
                            // The byte array becomes the node's return value, which save() later
                            // writes out as its response.
                            ni.setRet(encoderResponse);
                        }
                    }, true);
                } catch (ProcessingDialogCancelledException can) {
                    // Cancellation is logged and swallowed, so the method goes on to refresh the
                    // results panel.
                    cat.info("You gave up, but the string to bytes conversion will continue until it completes in the background.");
                } catch (Throwable tw) {
                    // Other throwables from the conversion are shown to the user along with the
                    // exception.
                    LisaGuiPanel.errorMsg(this, getName(), "Error executing string to bytes conversion:  " + tw.getMessage(), tw);
                }
            }

            // Runs after every path through the try block; only the invalid-input branch above
            // skips it by returning.
            results.save();
            results.setNodeInfo(tci, ni);
        }

        public void display() {

            if (inputDataCB == null) {
                setup();
            }

            TestNodeInfo ni = (TestNodeInfo) getController();
            // Assumes a StringToBytesNode is stored under this key; the getters below are called
            // on it directly.
            StringToBytesNode encoder = (StringToBytesNode)ni.getAttribute("string2byte.key");

            inputDataCB.setText(encoder.getInputData());

            // Refreshed each time so the drop-down matches the test case's current nodes before
            // the stored error node is selected.
            onError.setList(ni.getTestCaseInfo().getNodes());
            onError.setCurrentNodeName(encoder.getErrorNode());

            results.setNodeInfo(ni.getTestCaseInfo(), ni);
        }

        @Override
        public String isEditorValid() {
            if (StrUtil.isEmpty(inputDataCB.getText())) {
                return "Need input Data";
            }

            if (onError.getCurrentNode() == null) {
                return "Please provide an On Error Node";
            }

            return null;
        }

        @Override
        public void save() {
            TestNodeInfo ni = (TestNodeInfo) getController();

            cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
            // The node's current return value is saved as its response first, and the editor's
            // fields are copied into the settings object afterwards.
            ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

            StringToBytesNode encoder = (StringToBytesNode)ni.getAttribute("string2byte.key");

            encoder.setInputData(inputDataCB.getText());

            encoder.setErrorNode(onError.getCurrentNodeName());
        }
    }
