// Stand-in for the host's Borders: the group box border of its panels.
package com.itko.util.swing;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Borders {

    public static Border createGroupBox(String title) {
        return title == null ? BorderFactory.createEtchedBorder() : BorderFactory.createTitledBorder(title);
    }
}
