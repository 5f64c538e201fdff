// Stand-in for the host's TestDefException: a step definition that cannot load.
package com.itko.lisa.test;

public class TestDefException extends LisaException {

    public TestDefException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
