/*
 * Swing editor for a test node whose settings are held in a SearchLDAPNode stored on the node
 * under the attribute "ldapsearch.key". display() builds the widgets on its first call and then
 * loads the stored input text and error node into them. save() writes both back and records the
 * node's current return value as its response in the test execution. The Execute Now button runs
 * execute(), which resolves the input against the test execution state, runs SearchLDAP in a
 * processing dialog, stores the boolean result with setRet and refreshes the results panel.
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
import com.jalrivio.utils.controller.SearchLDAPNode;
import com.jalrivio.utils.impl.SearchLDAP;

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
 * Editor panel that the framework drives through display(), isEditorValid() and save() on the node
 * returned by getController().
 */
public class SearchLDAPNodeEditor extends CustomEditor {

    protected static Log cat = LogFactory.getLog(SearchLDAPNodeEditor.class);
    private JPanel editor;
    private ViewResultMasterPanel results;
    /**
     * Besides holding the input text, this field marks whether setup() has run, because display()
     * builds the UI only while it is still null.
     */
    private PrefillCombo inputDataCB;

    /**
     * Lists the test case's nodes for choosing the error node; an empty choice is not allowed, but
     * a property reference is.
     */
    private NodeListDropdown onError;

        /**
         * Both panels are built before they are added, so neither add() receives null; the form
         * sits at the top and the results panel fills the rest.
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

            // Runs execute() on the values currently in the widgets, without saving them to the
            // node first.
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
            GridBagHelper.addRow2GB(editor, new JLabel("Username: "), inputDataCB.getComponent());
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
            // References in the combo text are resolved before validation runs, but
            // isEditorValid() checks the raw text, not this resolved value.
            final String inputData = ts.parseInState(inputDataCB.getText());
            cat.debug("######## inputData value: #########" + inputData);

            String msg = isEditorValid();
            if (msg != null) {
                LisaGuiPanel.infoMsg(this, getName(), msg);
                return;
            } else {
                try {
                    LisaGuiPanel.doProcessingDialog(getName(), this, "Doing edir search", new ProcessingCallback() {
                        @Override
                        public void doCallback(Object data) throws Throwable {
                            SearchLDAP ldap = new SearchLDAP();
                            // The result goes onto the node through setRet, and save() later
                            // records it as the node's response.
                            boolean encoderResponse = ldap.searchLDAP(
                                inputData
                                );
                            ni.setRet(encoderResponse);
                        }
                    }, true);
                } catch (ProcessingDialogCancelledException can) {
                    // A cancelled dialog is only logged here; execution still falls through to the
                    // results refresh below.
                    cat.info("You gave up, but the data search will continue until it completes in the background.");
                } catch (Throwable tw) {
                    // Any other throwable from the callback, including one raised by SearchLDAP,
                    // is shown in an error dialog.
                    LisaGuiPanel.errorMsg(this, getName(), "Error executing search:  " + tw.getMessage(), tw);
                }
            }

            // Reached after success, cancel or error, but not after a validation failure, because
            // that branch returns early.
            results.save();
            results.setNodeInfo(tci, ni);
        }

        /**
         * Called each time the editor is shown; it rebuilds nothing after the first call and only
         * reloads values.
         */
        public void display() {

            if (inputDataCB == null) {
                setup();
            }

            TestNodeInfo ni = (TestNodeInfo) getController();
            // Precondition: the node carries a SearchLDAPNode under this key; the cast and the
            // calls below depend on it.
            SearchLDAPNode encoder = (SearchLDAPNode)ni.getAttribute("ldapsearch.key");

            inputDataCB.setText(encoder.getInputData());

            // The node list is reloaded on every display, so nodes added since the last call can
            // be chosen.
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
            // Stores whatever return value the node holds, possibly set by execute(), as its
            // response before the form values are copied back.
            ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

            SearchLDAPNode encoder = (SearchLDAPNode)ni.getAttribute("ldapsearch.key");

            encoder.setInputData(inputDataCB.getText());

            encoder.setErrorNode(onError.getCurrentNodeName());
        }
    }
