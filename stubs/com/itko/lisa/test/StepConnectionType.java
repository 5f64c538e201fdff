// Stand-in for the host's StepConnectionType: the kinds of link between steps.
package com.itko.lisa.test;

public enum StepConnectionType {
    ON_ERROR
}
