// Stand-in for the host's TestCase: a named test case.
package com.itko.lisa.test;

public class TestCase {

    private final String name;

    public TestCase(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
