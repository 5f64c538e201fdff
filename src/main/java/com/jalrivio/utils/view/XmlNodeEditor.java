/*
 * Swing editor for a test node backed by an XMLNode stored under the attribute "xml.key", with a
 * single input field labelled "Input JSON". display() builds the form once and loads the stored
 * input and error node, and save() writes them back after recording the node's return value as its
 * response. Execute Now triggers execute(), which resolves the input against the test execution
 * state and passes it to JSONUtils.convertToXml. The returned string becomes the node's return
 * value, and the results panel is refreshed.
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
import com.jalrivio.utils.controller.XMLNode;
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

/**
 * The framework drives this panel through display(), isEditorValid() and save(), each using the
 * TestNodeInfo from getController().
 */
public class XmlNodeEditor extends CustomEditor {

    protected static Log cat = LogFactory.getLog(XmlNodeEditor.class);
    private JPanel editor;
    private ViewResultMasterPanel results;
    /**
     * Holds the input text and marks whether setup() has run, since display() builds the UI only
     * while this field is null.
     */
    private PrefillCombo inputXmlCB;

    /**
     * Drop-down for the error node; a selection is required, and a property reference is accepted.
     */
    private NodeListDropdown onError;

        /**
         * Creates both panels before adding them, so the form lands at the top and the results
         * panel fills the centre.
         */
        private void setup() {
            setupEditor();
            setupResponseEditor();
            setLayout(new BorderLayout());
            add(editor, BorderLayout.NORTH);
            add(results, BorderLayout.CENTER);
        }

        private void setupEditor() {
            // The preference key "inputJSON" differs from the field name, and it is the key under
            // which this combo's entries are kept.
            inputXmlCB = new PrefillCombo(40, "inputJSON", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
            inputXmlCB.saveCurrentEntry();

            onError = new NodeListDropdown("On Error: ");
            onError.setAllowEmpty(false);
            onError.setAllowProperty(true);

            JButton trymeB = new JButton("Execute Now");

            // Runs the conversion on the current field contents without saving them to the node.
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
            GridBagHelper.addRow2GB(editor, new JLabel("Input JSON: "), inputXmlCB.getComponent());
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
            // Resolved before validation; the empty check in isEditorValid() uses the unresolved
            // combo text.
            final String inputXml = ts.parseInState(inputXmlCB.getText());
            cat.debug("######## InputJson value: #########" + inputXml);

            String msg = isEditorValid();
            if (msg != null) {
                LisaGuiPanel.infoMsg(this, getName(), msg);
                return;
            } else {
                try {
                    LisaGuiPanel.doProcessingDialog(getName(), this, "Doing xml", new ProcessingCallback() {
                        @Override
                        public void doCallback(Object data) throws Throwable {
                            // The converted string is what setRet stores on the node, and save()
                            // later writes it out as the node's response.
                            String jsonResponse = JSONUtils.convertToXml(
                                inputXml
                                );
                            ni.setRet(jsonResponse);
                        }
                    }, true);
                } catch (ProcessingDialogCancelledException can) {
                    // Cancellation is only logged, and execution continues to the results refresh.
                    cat.info("You gave up, but the xml conversion will continue until it completes in the background.");
                } catch (Throwable tw) {
                    // Other throwables from the conversion are reported in an error dialog with
                    // the exception attached.
                    LisaGuiPanel.errorMsg(this, getName(), "Error executing xml:  " + tw.getMessage(), tw);
                }
            }

            // Runs after success, cancel or error; the validation failure branch returns before
            // reaching it.
            results.save();
            results.setNodeInfo(tci, ni);
        }

        public void display() {

            if (inputXmlCB == null) {
                setup();
            }

            TestNodeInfo ni = (TestNodeInfo) getController();
            // Assumes an XMLNode is stored under this key; the input text and error node are read
            // from it.
            XMLNode json = (XMLNode)ni.getAttribute("xml.key");

            inputXmlCB.setText(json.getInputXML());

            // Reloaded on each display so the list reflects the test case's current nodes before
            // the stored selection is applied.
            onError.setList(ni.getTestCaseInfo().getNodes());
            onError.setCurrentNodeName(json.getErrorNode());

            results.setNodeInfo(ni.getTestCaseInfo(), ni);
        }

        @Override
        public String isEditorValid() {
            if (StrUtil.isEmpty(inputXmlCB.getText())) {
                return "Need a input Json";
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
            // The node's current return value is recorded as its response before the editor's
            // values are copied into the XMLNode.
            ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

            XMLNode json = (XMLNode)ni.getAttribute("xml.key");

            json.setInputXML(inputXmlCB.getText());

            json.setErrorNode(onError.getCurrentNodeName());
        }
    }
