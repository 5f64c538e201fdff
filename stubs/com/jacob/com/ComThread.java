// Stand-in for the COM bridge's ComThread: there is no COM library to start here.
package com.jacob.com;

public class ComThread {

    /**
     * Does nothing here, unlike Jacob, which initializes COM.
     */
    public static void InitSTA() {
    }

    public static void Release() {
    }
}
