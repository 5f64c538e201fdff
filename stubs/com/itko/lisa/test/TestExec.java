// Stand-in for the host's TestExec: the state of one test run.
package com.itko.lisa.test;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestExec {

    public static final String PROPERTY_PARAM_TYPE = "property";
    private static final String LAST_RESPONSE = "LASTRESPONSE";

    private static final Pattern PROPERTY = Pattern.compile("\\{\\{([^{}]+)\\}\\}");

    private final Map<String, Object> state = new HashMap<String, Object>();
    private final Map<String, Object> nodeResponses = new HashMap<String, Object>();
    private final TestCase testCase;
    private TestNode currentNode;
    private String nextNode;

    public TestExec(TestCase testCase) {
        this.testCase = testCase;
    }

    /** Replaces each {{key}} with the key's state value; text without {{ and null come back as they are. */
    public String parseInState(String text) {
        if (text == null || !text.contains("{{")) {
            return text;
        }
        Matcher m = PROPERTY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = state.get(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String parseInStateControlNesting(String text, boolean nested) {
        return parseInState(text);
    }

    public Object getStateValue(String key) {
        return state.get(key);
    }

    public void setStateValue(String key, Object value) {
        state.put(key, value);
    }

    public Object getLastResponse() {
        return state.get(LAST_RESPONSE);
    }

    public void setLastResponse(Object response) {
        state.put(LAST_RESPONSE, response);
    }

    public void saveNodeResponse(String key, Object response) {
        nodeResponses.put(key, response);
    }

    public void raiseEvent(int event, String step, String text) {
        System.err.println("event " + event + " " + step + ": " + text);
    }

    public String getNextNode() {
        return nextNode;
    }

    public void setNextNode(String nextNode) {
        this.nextNode = nextNode;
    }

    public TestNode getCurrentNode() {
        return currentNode;
    }

    public void setCurrentNode(TestNode currentNode) {
        this.currentNode = currentNode;
    }

    public String getCurrentNodeName() {
        return currentNode == null ? null : currentNode.getName();
    }

    public TestCase getTestCase() {
        return testCase;
    }
}
