// Stand-in for the host's ViewResultMasterPanel: shows the return value of the step being edited.
package com.itko.lisa.gui;

import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ViewResultMasterPanel extends JPanel {

    private final JTextArea text = new JTextArea(8, 40);

    public ViewResultMasterPanel(boolean editable, boolean scroll) {
        super(new BorderLayout());
        text.setEditable(editable);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    public void setNodeInfo(TestCaseInfo tci, TestNodeInfo ni) {
        Object ret = ni.getRet();
        text.setText(ret == null ? "" : ret instanceof byte[] ? Arrays.toString((byte[]) ret) : ret.toString());
    }

    /** Nothing to keep: the panel only shows the value. */
    public void save() {
    }
}
