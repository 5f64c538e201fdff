// Stand-in for the host's Assertion: a check run on a step's response.
package com.itko.lisa.test;

import com.itko.util.ParameterList;

import org.w3c.dom.Element;

public abstract class Assertion {

    private String failDetail;

    public abstract void initialize(Element e) throws TestDefException;

    protected abstract boolean evaluate(TestExec ts, Object result);

    public abstract String getTypeName() throws Exception;

    public ParameterList getCustomParameters() {
        return new ParameterList();
    }

    public String getFailDetail() {
        return failDetail;
    }

    public void setFailDetail(String failDetail) {
        this.failDetail = failDetail;
    }
}
