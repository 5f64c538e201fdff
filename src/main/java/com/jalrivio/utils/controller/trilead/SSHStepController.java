/*
 * Keeps the edited SSHStep under the SSH_STEP_KEY attribute, stored by initNewOne or migrate and
 * read back by the other methods. XML writing is delegated to that step, and its error node is
 * reported as the on-error connection and kept in step with renames and re-pointed links.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class SSHStepController extends TestNodeInfo implements StepNameChangeListener {
	/**
	 * Each method casts this attribute back to SSHStep.
	 */
	static final String SSH_STEP_KEY = "lisa.sshstep.key";

	@Override
	public void initNewOne() {
		SSHStep ssh = new SSHStep();
		putAttribute(SSH_STEP_KEY, ssh);
	}

	@Override
	public String loadSmallIcon() {
		return "ssh_16.png";
	}

	@Override
	public String loadLargeIcon() {
		return "ssh_64.png";
	}

	@Override
	public void writeSubXML(PrintWriter pw) {
		SSHStep ssh = (SSHStep) getAttribute(SSH_STEP_KEY);
		ssh.writeSubXML(pw);
	}

	@Override
	public String getEditorName() {
		return "SSH";
	}

	@Override
	public void migrate(Object testCaseObj) {
		SSHStep ssh = (SSHStep) testCaseObj;
		putAttribute(SSH_STEP_KEY, ssh);
	}

	@Override
	public String getHelpString() {
		return "This step is used to create SSH requests to a remote server";
	}

	@Override
	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		SSHStep ssh = (SSHStep) getAttribute(SSH_STEP_KEY);
		// getErrorNode yields "fail" when unset; with no step stored the target is null.
		String onException = ssh == null ? null : ssh.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	@Override
	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		SSHStep step = (SSHStep) this.getAttribute(SSH_STEP_KEY);
		if (step == null)
			return;
		// Only this step's own on-error link updates the error node.
		if (connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
			step.setErrorNode(newTargetStep);
		}
	}

    public void stepNameChanged(String oldName, String newName) {
    	SSHStep ssh = (SSHStep) getAttribute(SSH_STEP_KEY);
    	String onException = ssh == null ? null : ssh.getErrorNode();
    	// Without a stored step the target is null and never equals oldName, so the setter is
    	// skipped.
    	if(oldName.equals(onException)){
    		ssh.setErrorNode(newName);
    	}
    }
}
