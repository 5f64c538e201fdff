// Stand-in for the host's StepNameChangeListener: told when a step is renamed.
package com.itko.lisa.test;

public interface StepNameChangeListener {

    void stepNameChanged(String oldName, String newName);
}
