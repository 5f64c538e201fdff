package com.jalrivio.utils.controller.trilead;

/**
 * What one SSH command left behind: its stdout, its stderr and its exit status.
 */
public class SSHResult {

	private String stdout;
	private String stderr;
	/**
	 * An Integer so that null, not 0, means no exit status was set.
	 */
	private Integer exitStatus;

	public String getStdout() {
		return stdout;
	}

	public void setStdout(String stdout) {
		this.stdout = stdout;
	}

	public String getStderr() {
		return stderr;
	}

	public void setStderr(String stderr) {
		this.stderr = stderr;
	}

	public Integer getExitStatus() {
		return exitStatus;
	}

	public void setExitStatus(Integer exitStatus) {
		this.exitStatus = exitStatus;
	}
}
