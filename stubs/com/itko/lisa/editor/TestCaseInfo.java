// Stand-in for the host's TestCaseInfo: the editor's view of a test case and its steps.
package com.itko.lisa.editor;

import com.itko.lisa.test.TestExec;

import java.util.ArrayList;
import java.util.List;

public class TestCaseInfo {

    private final TestExec testExec;
    private final List<TestNodeInfo> nodes = new ArrayList<TestNodeInfo>();

    public TestCaseInfo(TestExec testExec) {
        this.testExec = testExec;
    }

    public TestExec getTestExec() {
        return testExec;
    }

    /** The names of the steps. */
    public List<String> getNodes() {
        List<String> names = new ArrayList<String>();
        for (TestNodeInfo ni : nodes) {
            names.add(ni.getName());
        }
        return names;
    }

    public List<TestNodeInfo> getNodeInfos() {
        return nodes;
    }

    /** Adds a step at index, or at the end when index is negative. */
    public void addNode(TestNodeInfo ni, int index, boolean select) {
        ni.setTestCaseInfo(this);
        nodes.add(index < 0 ? nodes.size() : index, ni);
    }
}
