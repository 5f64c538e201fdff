/*
 * Provides the Swing editor for a node that gzips a source file into a destination, with an
 * on-error node choice and an "Execute Now" button. display() builds the panel lazily, then copies
 * the ZipFileNode stored under the "zipfile.key" node attribute into the fields; save() writes the
 * fields back and records the node's return value as its response. Execute Now validates, resolves
 * both paths against the test state, runs FileUtils.gzipFile in a processing dialog, stores the
 * result via setRet and refreshes the results panel.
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
import com.jalrivio.utils.controller.ZipFileNode;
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

public class ZipFileNodeEditor extends CustomEditor {
    
    /**
     * Static logger shared by every editor instance; execute() and save() write debug traces to
     * it.
     */
    protected static Log cat = LogFactory.getLog(ZipFileNodeEditor.class);
    
    private JPanel editor; // 编辑器
    private ViewResultMasterPanel results; //执行结果
    private PrefillCombo dirPathCB; //目标文件路径
    private PrefillCombo fileNameCB; //源文件路径
    private NodeListDropdown onError; // on error node list
    
    /**
     * Builds the input form at the top and the result viewer in the centre; display() calls it
     * once, before it first reads the combos.
     */
    private void setup() {
        setupEditor();
        setupResponseEditor();
        setLayout(new BorderLayout());
        
        add(editor, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
    }
    
    private void setupEditor() {
        dirPathCB = new PrefillCombo(40, "dirPath", null, null,
                LisaPrefs.getLisaPrefsObj(), true, this);
        dirPathCB.saveCurrentEntry();
        fileNameCB = new PrefillCombo(40, "fileName", null, null,
                LisaPrefs.getLisaPrefsObj(), true, this);
        fileNameCB.saveCurrentEntry();
        
        onError = new NodeListDropdown("On Error: ");
        // Disallowing an empty choice goes with isEditorValid(), which rejects a null current
        // node.
        onError.setAllowEmpty(false);
        onError.setAllowProperty(true);

        // 执行按钮
        JButton trymeB = new JButton("Execute Now");
        // The button runs execute() on the Swing event thread, so the processing dialog below is
        // what keeps the UI responsive.
        trymeB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                execute();
            }
        });
        JPanel execholder = new JPanel(new FlowLayout(FlowLayout.CENTER));
        execholder.add(trymeB);

        editor = new JPanel(new GridBagLayout());
        editor.setBorder(Borders.createGroupBox(null));
        GridBagHelper.addRow2GB(editor, new JLabel("Destination: "), dirPathCB.getComponent());
        GridBagHelper.addRow2GB(editor, new JLabel("Source File Name: "), fileNameCB.getComponent());
        GridBagHelper.addRow2GB(editor, onError);
        GridBagHelper.addRow2GB(editor, execholder);
    }
    
    private void setupResponseEditor() {
        results = new ViewResultMasterPanel(false, true);
    }
    
    
    private void execute() {
        // The controller must be a TestNodeInfo; display(), execute() and save() all cast it the
        // same way.
        final TestNodeInfo ni = (TestNodeInfo) getController();
        TestCaseInfo tci = ni.getTestCaseInfo();
        final TestExec ts = tci.getTestExec();
        // Property references in the typed text are expanded through the TestExec state here,
        // while save() keeps the raw unexpanded text on the node.
        final String dirPath = ts.parseInState(dirPathCB.getText()); //目标文件路径
        cat.debug("######## destination value: #########" + dirPath);
        final String fileName = ts.parseInState(fileNameCB.getText()); //源文件路径
        cat.debug("######## fileName value: #########" + fileName);

        // Validation checks the raw combo text rather than the expanded values; on failure a
        // message is shown and nothing runs.
        String msg = isEditorValid();
        if (msg != null) {
            LisaGuiPanel.infoMsg(this, getName(), msg);
            return;
        }

        try {
            LisaGuiPanel.doProcessingDialog(getName(), this, "Doing file gzip", new ProcessingCallback() {
                public void doCallback(Object o) throws Throwable {
                    // The boolean result becomes the node's return value, which save() later
                    // stores as the node response.
                    boolean gzipped = FileUtils.gzipFile(fileName, dirPath);
                    ni.setRet(gzipped);
                }
            }, true);
        } catch (ProcessingDialogCancelledException can) {
            // Cancelling only closes the dialog; as the log message states, the gzip keeps
            // running.
            cat.info("You gave up, but the file gzip will continue until it completes in the background.");
        } catch (Throwable tw) {
            LisaGuiPanel.errorMsg(this, getName(), "Error executing file gzip:  " + tw.getMessage(), tw);
        }
        
        // Runs after success, error or cancel alike, so the results panel is refreshed every time
        // an execution is attempted.
        results.save();
        results.setNodeInfo(tci, ni);
        
    }
    
    public void display() {
        // A null combo means the UI has not been built yet, so the first display() call triggers
        // setup().
        if (dirPathCB == null) {
            setup();
        }
        
        TestNodeInfo ni = (TestNodeInfo) getController();
        // The node must carry a ZipFileNode under "zipfile.key"; without it the following calls
        // fail with a NullPointerException.
        ZipFileNode zipFileNode = (ZipFileNode) ni.getAttribute("zipfile.key");
        dirPathCB.setText(zipFileNode.getDirPath());
        fileNameCB.setText(zipFileNode.getFileName());
        onError.setList(ni.getTestCaseInfo().getNodes());
        onError.setCurrentNodeName(zipFileNode.getErrorNode());
        results.setNodeInfo(ni.getTestCaseInfo(), ni);
    }
    
    
    /**
     * For this class this sends back a null if there are no validity 
     * issues, otherwise it sends back a string describing the issue.
     */
    public String isEditorValid() {
        // Only the destination is required; an empty source file name passes validation.
        if (StrUtil.isEmpty(dirPathCB.getText())) {
            return "Need input Data";
        }

        if (onError.getCurrentNode() == null) {
            return "Please provide an On Error Node";
        }

        return null;
    }
    
    
    /**
     * Save the edits back to the underlying node.
     */
    public void save() {
        TestNodeInfo ni = (TestNodeInfo) getController(); // node info 对象
        cat.debug("node name: " + ni.getTypeName() + "; Name:" + ni.getName());
        // 保存执行结果
        ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
        // 保存编辑器里的数据
        ZipFileNode zipFileNode = (ZipFileNode) ni.getAttribute("zipfile.key");
        // Raw text is saved so property references are resolved again at each run.
        zipFileNode.setDirPath(dirPathCB.getText());
        zipFileNode.setFileName(fileNameCB.getText());
        zipFileNode.setErrorNode(onError.getCurrentNodeName());
    }

}
