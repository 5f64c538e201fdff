// Stand-in for the host's StepConnection: a link from one step to another.
package com.itko.lisa.test;

import java.util.Collection;

public class StepConnection {

    private final String sourceStep;
    private final String targetStep;
    private final StepConnectionType type;

    public StepConnection(String sourceStep, String targetStep, StepConnectionType type, Object owner) {
        this.sourceStep = sourceStep;
        this.targetStep = targetStep;
        this.type = type;
    }

    /** Adds the on-error link of sourceStep when it has a target. */
    public static void onError(String sourceStep, String targetStep, Object owner, Collection<StepConnection> connections) {
        if (targetStep != null && targetStep.length() > 0) {
            connections.add(new StepConnection(sourceStep, targetStep, StepConnectionType.ON_ERROR, owner));
        }
    }

    public String getSourceStep() {
        return sourceStep;
    }

    public String getTargetStep() {
        return targetStep;
    }

    public StepConnectionType getType() {
        return type;
    }
}
