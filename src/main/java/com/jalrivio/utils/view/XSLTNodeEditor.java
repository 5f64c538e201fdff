/*
 * Swing editor for a test node backed by an XSLTNode stored under the attribute "xslt.key", with
 * one field for the XSLT text and one for the XML text. display() builds the form on its first
 * call and fills both fields and the error node from that object, and save() writes them back
 * after recording the node's return value as its response. Execute Now runs execute(), which
 * resolves both fields against the test execution state and passes them to
 * XSLTUtils.xsltTransform. The returned string becomes the node's return value, and the results
 * panel is refreshed.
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
import com.jalrivio.utils.controller.XSLTNode;
import com.jalrivio.utils.impl.XSLTUtils;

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
 * The framework calls display(), isEditorValid() and save() on this panel; each works on the
 * TestNodeInfo returned by getController().
 */
public class XSLTNodeEditor extends CustomEditor {

    protected static Log cat = LogFactory.getLog(XSLTNodeEditor.class);
    private JPanel editor;
    private ViewResultMasterPanel results;
    /**
     * Also the sentinel for lazy construction: display() calls setup() only while this combo is
     * null.
     */
    private PrefillCombo xsltCB;
    /**
     * Unlike the XSLT field, this one is not checked in isEditorValid(), so it may be empty when
     * execute() or save() runs.
     */
    private PrefillCombo xmlCB;

    /**
     * Error node picker that requires a selection but also accepts a property reference.
     */
    private NodeListDropdown onError;

        /**
         * Builds the form and results panel before placing them, so both exist when added; the
         * form goes at the top and the results fill the centre.
         */
        private void setup() {
            setupEditor();
            setupResponseEditor();
            setLayout(new BorderLayout());
            add(editor, BorderLayout.NORTH);
            add(results, BorderLayout.CENTER);
        }

        private void setupEditor() {

            xsltCB = new PrefillCombo(40, "xslt", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
            xsltCB.saveCurrentEntry();

            ///////////////// xml /////////
            xmlCB = new PrefillCombo(40, "xml", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
            xmlCB.saveCurrentEntry();


            onError = new NodeListDropdown("On Error: ");
            onError.setAllowEmpty(false);
            onError.setAllowProperty(true);

            JButton trymeB = new JButton("Execute Now");

            // Runs the transform on the current field values; the node's stored settings are not
            // updated by this action.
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
            GridBagHelper.addRow2GB(editor, new JLabel("XSLT: "), xsltCB.getComponent());
            GridBagHelper.addRow2GB(editor, new JLabel("XML: "), xmlCB.getComponent());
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
            final String xslt = ts.parseInState(xsltCB.getText());
            cat.debug("######## xslt value: #########" + xslt);
            // Both values are resolved before validation, which checks the raw XSLT combo text
            // rather than the resolved one.
            final String xml = ts.parseInState(xmlCB.getText());
            cat.debug("######## xml value: #########" + xml);

            String msg = isEditorValid();
            if (msg != null) {
                LisaGuiPanel.infoMsg(this, getName(), msg);
                return;
            } else {
                try {
                    LisaGuiPanel.doProcessingDialog(getName(), this, "Doing xslt tranform", new ProcessingCallback() {
                        @Override
                        public void doCallback(Object data) throws Throwable {
                            // Argument order is XML first, then XSLT, which is the reverse of the
                            // field order on the form.
                            String xsltResponse = XSLTUtils.xsltTransform(
                                xml, xslt
                                );
                            // The transformed string becomes the node's return value, which save()
                            // later records as its response.
                            ni.setRet(xsltResponse);
                        }
                    }, true);
                } catch (ProcessingDialogCancelledException can) {
                    // A cancelled dialog is only logged; control still reaches the results refresh
                    // below.
                    cat.info("You gave up, but the xslt transform will continue until it completes in the background.");
                } catch (Throwable tw) {
                    // Any other throwable from the transform is shown to the user in an error
                    // dialog with its message.
                    LisaGuiPanel.errorMsg(this, getName(), "Error executing transform:  " + tw.getMessage(), tw);
                }
            }

            // Executed after success, cancel or error; only the validation branch skips it by
            // returning early.
            results.save();
            results.setNodeInfo(tci, ni);
        }

        public void display() {

            if (xsltCB == null) {
                setup();
            }

            TestNodeInfo ni = (TestNodeInfo) getController();
            // Precondition: an XSLTNode is stored under this key; both fields and the error node
            // are read from it.
            XSLTNode xslt = (XSLTNode)ni.getAttribute("xslt.key");

            xsltCB.setText(xslt.getXslt());
            xmlCB.setText(xslt.getXml());

            // The node list is reloaded on every display so the stored error node can be selected
            // from the current nodes.
            onError.setList(ni.getTestCaseInfo().getNodes());
            onError.setCurrentNodeName(xslt.getErrorNode());

            results.setNodeInfo(ni.getTestCaseInfo(), ni);
        }

        @Override
        public String isEditorValid() {
            if (StrUtil.isEmpty(xsltCB.getText())) {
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
            // The node's current return value, possibly just set by execute(), is stored as its
            // response before the fields are copied back.
            ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

            XSLTNode xslt = (XSLTNode)ni.getAttribute("xslt.key");

            xslt.setXslt(xsltCB.getText());
            xslt.setXml(xmlCB.getText());

            xslt.setErrorNode(onError.getCurrentNodeName());
        }
    }
