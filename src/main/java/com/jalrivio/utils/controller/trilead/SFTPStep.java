/*
 * Runs one file command over FTP, SFTP or SCP as a test step. initialize reads the step's XML
 * child tags into a new SFTPStepSettings, and writeSubXML writes the same tags back, so the two
 * must list the same tags for a saved step to load again. At run time, execute picks one of three
 * engine instances from the protocol setting and hands it the settings and the TestExec.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * Test step that runs one FTP, SFTP or SCP file command through the engine of its protocol and
 * answers the engine's text.
 */
public class SFTPStep extends TestNode {

	// the connection and command tags are SSHStep's
	public static final String TAG_PROTOCOL = "protocol";
	public static final String TAG_PATH = "path";
	public static final String TAG_FILENAME = "filename";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_SITE = "site";
	public static final String TAG_SAVE_TO_FILE = "saveToFile";
	public static final String TAG_DEST_FILE = "destFile";

	/**
	 * Static, so every SFTPStep and the static getters below share these same three engine
	 * instances.
	 */
	private static final SFTPEngine SFTP_ENGINE = new SFTPEngine();
	private static final SCPEngine SCP_ENGINE = new SCPEngine();
	private static final FTPEngine FTP_ENGINE = new FTPEngine();

	/**
	 * Starts as empty settings so a step made in the editor can be written before initialize runs;
	 * initialize replaces the whole object rather than filling this one.
	 */
	private SFTPStepSettings settings = new SFTPStepSettings();

	public static SFTPEngine getSFTPEngine() {
		return SFTP_ENGINE;
	}

	public static SCPEngine getSCPEngine() {
		return SCP_ENGINE;
	}

	public static FTPEngine getFTPEngine() {
		return FTP_ENGINE;
	}

	public SFTPStepSettings getSettings() {
		return settings;
	}

	public void setSettings(SFTPStepSettings settings) {
		this.settings = settings;
	}

	public String getTypeName() throws Exception {
		return "SFTP Step";
	}

	@Override
	public void initialize(TestCase test, Element node) throws TestDefException {
		SFTPStepSettings s = new SFTPStepSettings();
		s.setHostname(XMLUtils.findChildGetItsText(node, SSHStep.TAG_HOSTNAME));
		s.setPort(XMLUtils.findChildGetItsText(node, SSHStep.TAG_PORT));
		s.setUsername(XMLUtils.findChildGetItsText(node, SSHStep.TAG_USERNAME));
		s.setAuth(XMLUtils.findChildGetItsText(node, SSHStep.TAG_AUTH));
		s.setPrivateKey(XMLUtils.findChildGetItsText(node, SSHStep.TAG_PRIVATE_KEY));
		s.setProtocol(XMLUtils.findChildGetItsText(node, TAG_PROTOCOL));
		s.setCommand(XMLUtils.findChildGetItsText(node, SSHStep.TAG_COMMAND));
		s.setPath(XMLUtils.findChildGetItsText(node, TAG_PATH));
		s.setFilename(XMLUtils.findChildGetItsText(node, TAG_FILENAME));
		s.setContent(XMLUtils.findChildGetItsText(node, TAG_CONTENT));
		s.setSite(XMLUtils.findChildGetItsText(node, TAG_SITE));
		// Boolean.parseBoolean gives false for a missing tag or any text but "true" in any case,
		// so saveToFile is off unless the XML says true.
		s.setSaveToFile(Boolean.parseBoolean(XMLUtils.findChildGetItsText(node, TAG_SAVE_TO_FILE)));
		s.setDestFile(XMLUtils.findChildGetItsText(node, TAG_DEST_FILE));
		// passwords are saved encoded, as SSHStep saves them
		try {
			s.setPassword(StrUtil.decodeString(XMLUtils.findChildGetItsText(node, SSHStep.TAG_PASSWORD)));
			s.setPrivateKeyPass(StrUtil.decodeString(XMLUtils.findChildGetItsText(node, SSHStep.TAG_PRIVATE_KEY_PASS)));
		} catch (IOException ioe) {
			throw new TestDefException("A saved password cannot be decoded: " + ioe.getMessage(), ioe);
		}
		// Assigned only after every tag is read and both passwords are decoded, so a
		// TestDefException leaves the step's previous settings in place.
		settings = s;
	}

	@Override
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_HOSTNAME, settings.getHostname());
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_PORT, settings.getPort());
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_USERNAME, settings.getUsername());
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_AUTH, settings.getAuth());
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_PRIVATE_KEY, settings.getPrivateKey());
		XMLUtils.streamTagAndChild(pw, TAG_PROTOCOL, settings.getProtocol());
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_COMMAND, settings.getCommand());
		XMLUtils.streamTagAndChild(pw, TAG_PATH, settings.getPath());
		XMLUtils.streamTagAndChild(pw, TAG_FILENAME, settings.getFilename());
		XMLUtils.streamTagAndChild(pw, TAG_CONTENT, settings.getContent());
		XMLUtils.streamTagAndChild(pw, TAG_SITE, settings.getSite());
		XMLUtils.streamTagAndChild(pw, TAG_SAVE_TO_FILE, String.valueOf(settings.isSaveToFile()));
		XMLUtils.streamTagAndChild(pw, TAG_DEST_FILE, settings.getDestFile());
		// Both passwords are written encoded, so that the decodeString calls in initialize read
		// them back.
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_PASSWORD, StrUtil.encodeString(settings.getPassword()));
		XMLUtils.streamTagAndChild(pw, SSHStep.TAG_PRIVATE_KEY_PASS, StrUtil.encodeString(settings.getPrivateKeyPass()));
	}

	/**
	 * Runs the command through the engine of the settings' protocol; the engine's text becomes the
	 * last response, and its failure ends the step with TestRunException.
	 */
	@Override
	protected void execute(TestExec ts) throws TestRunException {
		String protocol = settings.getProtocol();
		String msg;
		try {
			// Protocol names match in any case, so "sftp" and "SFTP" pick the same engine; a null
			// or other value reaches the last branch, as in "Unknown protocol: null".
			if ("SFTP".equalsIgnoreCase(protocol)) {
				msg = SFTP_ENGINE.execute(settings, ts);
			} else if ("SCP".equalsIgnoreCase(protocol)) {
				msg = SCP_ENGINE.execute(settings, ts);
			} else if ("FTP".equalsIgnoreCase(protocol)) {
				msg = FTP_ENGINE.execute(settings, ts);
			} else {
				throw new TestRunException("Unknown protocol: " + protocol, null);
			}
		} catch (TestRunException tre) {
			throw tre;
		} catch (Exception e) {
			// Any other exception from an engine becomes a TestRunException carrying its message,
			// with the exception as cause.
			throw new TestRunException(e.getMessage(), e);
		}
		// Reached only when an engine returned, so a failed command leaves the previous last
		// response in place.
		ts.setLastResponse(msg);
	}
}
