// Stand-in for the host's LisaGuiPanel: message dialogs and the processing dialog.
package com.itko.lisa.gui;

import com.itko.util.swing.panels.ProcessingCallback;
import com.itko.util.swing.panels.ProcessingDialogCancelledException;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LisaGuiPanel {

    public static void infoMsg(Component parent, String title, String msg) {
        showDialog(parent, title, msg, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void errorMsg(Component parent, String title, String msg, Throwable e) {
        showDialog(parent, title, msg, JOptionPane.ERROR_MESSAGE);
    }

    /** Runs the callback at once and rethrows what it throws. */
    public static void doProcessingDialog(String title, Component parent, String msg, ProcessingCallback callback, boolean cancellable)
        throws ProcessingDialogCancelledException, Throwable {
        callback.doCallback(null);
    }

    private static void showDialog(Component parent, String title, String msg, int type) {
        JDialog dialog = new JOptionPane(msg, type).createDialog(parent, title);
        dialog.setModal(false);
        dialog.setVisible(true);
    }
}
