// Stand-in for the host's CustJavaNodeInterface: a custom Java step called with its parameters.
package com.itko.lisa.test;

import com.itko.util.ParameterList;

import java.util.Map;

import org.w3c.dom.Element;

public interface CustJavaNodeInterface {

    void initialize(TestCase testCase, Element element) throws TestDefException;

    ParameterList getParameters();

    Object executeNodeLogic(TestExec testExec, Map vars) throws TestRunException;
}
