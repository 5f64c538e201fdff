// Stand-in for the host's TestRunException: a step that fails while it runs.
package com.itko.lisa.test;

public class TestRunException extends LisaException {

    public TestRunException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
