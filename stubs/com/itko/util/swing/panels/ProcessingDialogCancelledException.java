// Stand-in for the host's ProcessingDialogCancelledException: the user closed a processing dialog.
package com.itko.util.swing.panels;

public class ProcessingDialogCancelledException extends Exception {
}
