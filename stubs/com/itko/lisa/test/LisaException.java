// Stand-in for the host's LisaException: the base of its checked exceptions.
package com.itko.lisa.test;

public class LisaException extends Exception {

    public LisaException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /** One line naming the step type, the step and the failure. */
    public static String exceptionToString(String type, String msg, String stepName, Throwable e) {
        return type + " step " + stepName + ": " + msg + ": " + e;
    }
}
