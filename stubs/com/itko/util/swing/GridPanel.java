// Stand-in for the host's GridPanel: a form of labelled rows.
package com.itko.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridPanel {

    private final JPanel panel = new JPanel(new GridBagLayout());

    public GridPanel(int rows) {
    }

    public void add(String label, Component comp) {
        GridBagHelper.addRow2GB(panel, new JLabel(label), comp);
    }

    public void add(String label, Component comp, Component extra) {
        JPanel both = new JPanel(new BorderLayout());
        both.add(comp, BorderLayout.CENTER);
        both.add(extra, BorderLayout.EAST);
        add(label, both);
    }

    public void add(Component comp) {
        GridBagHelper.addRow2GB(panel, comp);
    }

    public JPanel getPanel() {
        return panel;
    }
}
