// Stand-in for the host's main window.
package com.itko.lisa.gui;

import javax.swing.JFrame;

public class LisaFrame extends JFrame {

    private static LisaFrame me;

    public LisaFrame(String title) {
        super(title);
        me = this;
    }

    /** The open main window, or null before one is made. */
    public static LisaFrame getMe() {
        return me;
    }
}
