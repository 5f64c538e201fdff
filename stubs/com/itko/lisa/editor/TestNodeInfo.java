// Stand-in for the host's TestNodeInfo: the editor's handle on one step.
package com.itko.lisa.editor;

import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestNode;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class TestNodeInfo {

    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private String name;
    private Object ret;
    private TestCaseInfo testCaseInfo;

    public abstract String getEditorName();

    public abstract String getHelpString();

    public abstract String loadSmallIcon();

    public abstract String loadLargeIcon();

    public abstract void migrate(Object testCaseObj);

    public abstract void initNewOne();

    public abstract void writeSubXML(PrintWriter pw);

    public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
    }

    public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
    }

    /** Takes over a loaded step: its name and the test case it belongs to. */
    public void migrate(Object testCaseObj, TestCaseInfo tci) throws TestDefException {
        if (!(testCaseObj instanceof TestNode)) {
            throw new TestDefException("Not a step: " + testCaseObj, null);
        }
        name = ((TestNode) testCaseObj).getName();
        testCaseInfo = tci;
        migrate(testCaseObj);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return getEditorName();
    }

    public Object getRet() {
        return ret;
    }

    public void setRet(Object ret) {
        this.ret = ret;
    }

    public TestCaseInfo getTestCaseInfo() {
        return testCaseInfo;
    }

    public void setTestCaseInfo(TestCaseInfo testCaseInfo) {
        this.testCaseInfo = testCaseInfo;
    }

    /** The host marks a step made in the editor; nothing here depends on it. */
    public void setIsNewTMCreated(boolean newTMCreated) {
    }
}
