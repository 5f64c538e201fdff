// Stand-in for the host's TestNode: the base of every step.
package com.itko.lisa.test;

import com.itko.util.ParameterList;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public abstract class TestNode {

    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getTypeName() throws Exception;

    public abstract void initialize(TestCase test, Element node) throws TestDefException;

    protected abstract void execute(TestExec ts) throws TestRunException;

    public void writeSubXML(PrintWriter pw) {
    }

    public void destroy(TestExec ts) {
    }

    public ParameterList getParameters() {
        return new ParameterList();
    }

    /** Sends the run to nextNode and logs the failure. */
    public void raiseNodeFailedEvent(TestExec ts, String nextNode, String stepName, String msg, Throwable e) {
        ts.setNextNode(nextNode);
        ts.raiseEvent(20, stepName, msg);
    }
}
