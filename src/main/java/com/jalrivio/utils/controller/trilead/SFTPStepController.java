/*
 * Editor-side holder of an SFTPStep. initNewOne or migrate must store the step under SFTP_STEP_KEY
 * before writeSubXML, which casts that attribute back and lets the step write its own tags.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.editor.TestNodeInfo;

import java.io.PrintWriter;

/**
 * Editor wrapper that stores the SFTPStep under SFTP_STEP_KEY, the key SFTPStepEditor reads.
 */
public class SFTPStepController extends TestNodeInfo {

	static final String SFTP_STEP_KEY = "lisa.sftpstep.key";

	@Override
	public void initNewOne() {
		SFTPStep sftp = new SFTPStep();
		putAttribute(SFTP_STEP_KEY, sftp);
	}

	@Override
	public String loadSmallIcon() {
		return null;
	}

	@Override
	public String loadLargeIcon() {
		return null;
	}

	@Override
	public void writeSubXML(PrintWriter pw) {
		SFTPStep sftp = (SFTPStep) getAttribute(SFTP_STEP_KEY);
		sftp.writeSubXML(pw);
	}

	@Override
	public String getEditorName() {
		return "SFTP";
	}

	@Override
	public void migrate(Object testCaseObj) {
		// The object passed in must be an SFTPStep; any other type fails this cast.
		SFTPStep sftp = (SFTPStep) testCaseObj;
		putAttribute(SFTP_STEP_KEY, sftp);
	}

	@Override
	public String getHelpString() {
		return "This step runs FTP, SFTP and SCP file commands on a remote server";
	}
}
