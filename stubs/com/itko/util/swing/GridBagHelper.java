// Stand-in for the host's GridBagHelper: adds a row of components to a GridBagLayout panel.
package com.itko.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;

public class GridBagHelper {

    /** One row: each component in the next column, the last one taking the rest of the row. */
    public static void addRow2GB(Container panel, Component... comps) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = panel.getComponentCount();
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        for (int i = 0; i < comps.length; i++) {
            c.gridx = i;
            c.weightx = i == comps.length - 1 ? 1 : 0;
            c.gridwidth = i == comps.length - 1 ? GridBagConstraints.REMAINDER : 1;
            panel.add(comps[i], c);
        }
    }
}
