// Stand-in for the host's NodeListDropdown: picks a step of the test case, or end or fail.
package com.itko.lisa.editor;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NodeListDropdown extends JPanel {

    private final JComboBox<String> combo = new JComboBox<String>();
    private boolean allowEmpty = true;

    public NodeListDropdown(String label) {
        super(new BorderLayout());
        add(new JLabel(label), BorderLayout.WEST);
        add(combo, BorderLayout.CENTER);
    }

    /** Without a label, for forms that label their rows themselves. */
    public NodeListDropdown(boolean showLabel, boolean showEnd) {
        this("");
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    /** A property may be typed in place of a step name. */
    public void setAllowProperty(boolean allowProperty) {
        combo.setEditable(allowProperty);
    }

    public void setList(List<String> stepNames) {
        combo.removeAllItems();
        if (allowEmpty) {
            combo.addItem("");
        }
        for (String name : stepNames) {
            combo.addItem(name);
        }
        combo.addItem("end");
        combo.addItem("fail");
        combo.setSelectedItem(null);
    }

    public void setCurrentNodeName(String name) {
        combo.setSelectedItem(name);
    }

    public String getCurrentNodeName() {
        Object item = combo.getSelectedItem();
        return item == null || item.toString().length() == 0 ? null : item.toString();
    }

    public String getCurrentNode() {
        return getCurrentNodeName();
    }
}
