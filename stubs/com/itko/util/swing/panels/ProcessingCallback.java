// Stand-in for the host's ProcessingCallback: work run behind a processing dialog.
package com.itko.util.swing.panels;

public interface ProcessingCallback {

    void doCallback(Object o) throws Throwable;
}
