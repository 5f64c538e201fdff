package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.CloneImplemented;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.controller.trilead.xterm.XtermEngine;
import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;
import com.trilead.ssh2.StreamGobbler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Test step that runs an SSH command, either as a one-shot exec or through an interactive expect
 * engine, and records output and timings into the test state.
 */
public class SSHStep extends TestNode implements CloneImplemented {

	private static final long serialVersionUID = 7032591440170960620L;
	private static Log log = LogFactory.getLog("com.jalrivio.utils.ssh");

	public static final String TAG_HOSTNAME = "hostname";
	public static final String TAG_PORT = "port";
	public static final String TAG_USERNAME = "username";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_AUTH = "auth";
	public static final String TAG_PRIVATE_KEY = "privateKey";
	public static final String TAG_PRIVATE_KEY_PASS = "privateKeyPass";
	public static final String TAG_COMMAND = "command";
	public static final String TAG_INT_EXPECT = "intExpect";
	public static final String TAG_INT_COMMAND = "intCommand";
	public static final String TAG_INT_AFTER_EXPECT = "intAfterExpect";
	public static final String TAG_MODE = "mode";
	public static final String TAG_ERROR_NODE = "errorNode";
	public static final String NON_INTERACTIVE_MODE = "Non-Interactive Command";
	public static final String INTERACTIVE_MODE = "Interactive Login Shell";
	public static final String[] MODE_ARR = { NON_INTERACTIVE_MODE, INTERACTIVE_MODE };

	/**
	 * State keys under which the session and engine are kept between executions of the same test
	 * run, each followed by the step's mode and connection (see stateKey); destroy() closes
	 * whatever is left under them.
	 */
	public static final String TS_SESSION = "lisa.ssh.session";
	public static final String TS_ENGINE = "lisa.ssh.engine";
	
	private String hostname;
	private String port;
	private String username;
	private String password;
	private String auth;
	private String privateKey;
	private String privateKeyPass;
	private String command;
	private String intCommand;
	private String intExpect;
	private String intAfterExpect;
	private String mode;
	private String errorNode;
	
	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * An unset port falls back to 22; the value is a string so it can hold a state expression that
	 * execute() parses before converting.
	 */
	public String getPort() {
		if (port == null) {
			return "22";
		}
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuth() {
		return auth;
	}

	/**
	 * A null auth becomes "Authenticate with Password", so a definition without an auth tag still
	 * gets a value.
	 */
	public void setAuth(String auth) {
		if (auth == null) {
			this.auth = "Authenticate with Password";
		} else {
			this.auth = auth;
		}
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPrivateKeyPass() {
		return privateKeyPass;
	}

	public void setPrivateKeyPass(String privateKeyPass) {
		this.privateKeyPass = privateKeyPass;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getIntCommand() {
		return intCommand;
	}

	public void setIntCommand(String intCommand) {
		this.intCommand = intCommand;
	}

	public String getIntAfterExpect() {
		return intAfterExpect;
	}

	public void setIntAfterExpect(String intAfterExpect) {
		this.intAfterExpect = intAfterExpect;
	}

	public String getIntExpect() {
		return intExpect;
	}

	public void setIntExpect(String intExpect) {
		this.intExpect = intExpect;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		if (mode == null) {
			mode = NON_INTERACTIVE_MODE;
		}
		this.mode = mode;
	}

	public String getErrorNode() {
		if (errorNode == null) {
			return "fail";
		}
		return errorNode;
	}

	/**
	 * The null branch has no lasting effect because the field is reassigned right after;
	 * getErrorNode() is what actually yields "fail" when nothing is set.
	 */
	public void setErrorNode(String errorNode) {
		if (errorNode == null) {
			this.errorNode = "fail";
		}
		this.errorNode = errorNode;
	}


	/**
	 * Runs when the test execution ends: closes a session left open by interactive mode and logs
	 * the engine out.
	 */
	public void destroy(TestExec ts) {
		String key = stateKey(ts);
		Session sess = (Session) ts.getStateValue(TS_SESSION + key);
		if (sess != null) {
			log.debug("Closing SSH interactive session");
			sess.close();
			ts.setStateValue(TS_SESSION + key, null);
		}
		XtermEngine engine = (XtermEngine) ts.getStateValue(TS_ENGINE + key);
		if (engine != null) {
			log.debug("Logging out from XtermEngine: " + engine.getKey());
			engine.logout();
			ts.setStateValue(TS_ENGINE + key, null);
		}
	}

	/**
	 * Steps share a stored session and engine only when mode, user, host, port and auth match.
	 */
	private String stateKey(TestExec ts) {
		return "." + mode + ":" + ts.parseInState(username) + "@" + ts.parseInState(hostname) + ":"
				+ ts.parseInState(getPort()) + ":" + ts.parseInState(auth);
	}
	
	/**
	 * The five timestamps all start at entry, so a phase that never runs, such as a command in an
	 * unknown mode, reports zero rather than a negative duration.
	 */
	protected void execute(TestExec ts) throws TestRunException {
		// The timestamp used for qos stats
		long lExecuteStart = System.currentTimeMillis();
		long lConnectionDone = System.currentTimeMillis();
		long lClientDone = System.currentTimeMillis();
		long lCommandDone = System.currentTimeMillis();
		long lCleanupDone = System.currentTimeMillis();

		// Some standard useful state vars for the SSH requests
		String tsHostname = ts.parseInState(hostname);
		// Throws NumberFormatException before the try block if the parsed port is not numeric, so
		// that failure bypasses the error-node routing below.
		int tsPort = Integer.parseInt(ts.parseInState(getPort()));
		String tsUsername = ts.parseInState(username);
		String tsPassword = ts.parseInState(password);
		String tsCommand = ts.parseInState(command);
		String tsAuth = ts.parseInState(auth);
		String tsPrivateKey = ts.parseInState(privateKey);
		String tsPrivateKeyPass = ts.parseInState(privateKeyPass);
		String tsIntExpect = ts.parseInState(intExpect);
		String tsIntCommand = ts.parseInState(intCommand);
		String key = stateKey(ts);
		
		Connection conn = null;
		Session sess = null;
		// Stays true unless every step succeeds; cleanupConnection uses it to decide whether to
		// discard the pooled connection.
		boolean invalidate = true;
		try {
			conn = TrileadConnectionFactory.getConnection(tsHostname, tsPort, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
			lConnectionDone = System.currentTimeMillis(); // ssh connection established
			// A session stored by an earlier interactive run with the same connection is reused;
			// non-interactive runs always clear theirs in finally, so they open a fresh one each time.
			sess = (Session)ts.getStateValue(TS_SESSION + key);
			if (sess == null) {
				// If not reusing sess, create new channel for this execution
				log.debug("Creating a new session");
				sess = conn.openSession();
				ts.setStateValue(TS_SESSION + key, sess);
			}
			lClientDone = System.currentTimeMillis(); // Client Created. Let's send command
			String msg = new String("");

			// mode is set only through initialize/setMode; if it is null here, the
			// NullPointerException is thrown outside the try in finally as well.
			if (mode.equals(NON_INTERACTIVE_MODE)) {
				SSHResult result = execSSHCommand(sess, tsCommand);
				lCommandDone = System.currentTimeMillis();

				// Set correct message for TS, based on response and exit status
				// 0 is good exit status
				msg = result.getStdout();
				// A nonzero exit status replaces stdout with stderr as the step response; the
				// missing-status case is already mapped to -1 by execSSHCommand.
				if (result.getExitStatus() != null) {
					if (result.getExitStatus() != 0) {
						msg = result.getStderr();
					}
				} else {
					result.setExitStatus(-1);
				}

				// Set the TS for other steps
				String prop = "lisa." + ts.getCurrentNodeName() + ".";
				ts.setStateValue(prop+"stdout", result.getStdout());
				ts.setStateValue(prop+"stderr", result.getStderr());
				ts.setStateValue(prop+"exitstatus", result.getExitStatus());
				ts.setStateValue("ssh.last.exitstatus", result.getExitStatus());
				
			} else if (mode.equals(INTERACTIVE_MODE)) {
				XtermEngine engine = (XtermEngine)ts.getStateValue(TS_ENGINE + key);
				if (engine == null) {
					engine = XtermEngine.getEngine(tsHostname, tsUsername, tsAuth);
					ts.setStateValue(TS_ENGINE + key, engine);
				}
				engine.connect(sess);
				engine.setEngineStatus(XtermEngine.STATUS_PLAYBACK);
				// The two 5000 values are passed straight to the engine as millisecond limits for
				// the expect/command exchange.
				msg = engine.runExpect(tsIntExpect, tsIntCommand, 5000, 5000);
				lCommandDone = System.currentTimeMillis();
			}
			
			ts.setLastResponse(msg);
			ts.raiseEvent(17, ts.getCurrentNode().getName(), msg);

			invalidate = false;
		} catch (Exception e) {
			// Report the failure; the connection is invalidated during cleanup
			ts.setLastResponse(e.getMessage());
			raiseNodeFailedEvent(ts, getErrorNode(), name, e.getMessage(), e);
			// The finally block still runs: it closes the session in non-interactive mode, drops
			// the interactive session and engine, and calls cleanup with invalidate still true.
			return; // finally will be called on the way out
		} finally {
			if (invalidate && mode.equals(INTERACTIVE_MODE)) {
				// the session dies with the invalidated connection, so it is not kept for later runs
				destroy(ts);
			}
			if (mode.equals(NON_INTERACTIVE_MODE)) {
				// Nulls out the session object, as you cannot reuse it
				if (sess != null) {
					// An exec session can run only one command, so it is closed and cleared from
					// state rather than kept for the next execution.
					sess.close();
					sess = null;
					ts.setStateValue(TS_SESSION + key, sess);
					log.debug("session close");
				}
			}
				TrileadConnectionFactory.cleanupConnection(conn,tsHostname, tsUsername, tsAuth, invalidate);
				lCleanupDone = System.currentTimeMillis(); 
				// QoS-Related stats stuff Now, record some timing stats
				long lConnection = lConnectionDone - lExecuteStart;
				long lClient = lClientDone - lConnectionDone;
				long lCommand = lCommandDone - lClientDone;
				long lCleanup = lCleanupDone - lCommandDone;

				if (ts.getCurrentNode() != null) {
					ts.raiseEvent(21, "SSH Connection Time", lConnection + "");
					ts.raiseEvent(21, "SFTP Client Creation Time", lClient + "");
					ts.raiseEvent(18, ts.getCurrentNode().getName(), lCommand + "");
					ts.raiseEvent(21, "SFTP Client Cleanup Time", lCleanup + "");
				}
		} // finally
	}

	/**
	 * Reads all output first, then waits up to 30 s for the exit status; a missing exit status
	 * becomes -1.
	 */
	public static SSHResult execSSHCommand(Session sess, String tsCommand) throws Exception {
		SSHResult result = new SSHResult();

		sess.execCommand(tsCommand);

		// Read in the output for 'stdout' and 'stderr'; reading keeps the channel window open
		InputStream stdout = new StreamGobbler(sess.getStdout());
		BufferedReader brStdout = new BufferedReader(new InputStreamReader(stdout));
		InputStream stderr = new StreamGobbler(sess.getStderr());
		BufferedReader brStderr = new BufferedReader(new InputStreamReader(stderr));

		// Gobble the stdout and stderr from the command exec above
		result.setStdout(readBuffer(brStdout));
		log.debug("stdout = " + result.getStdout());
		result.setStderr(readBuffer(brStderr));
		log.debug("stderr = " + result.getStderr());

		// Wait up to 30 seconds for the exit status, which may come after the end of output
		sess.waitForCondition(ChannelCondition.EXIT_STATUS, 30000L);

		// Gobble one final response used for TS flag
		result.setExitStatus(sess.getExitStatus());
		log.debug("exit status = " + result.getExitStatus());
		if (result.getExitStatus() == null) {
			// Set status to a negative number to avoid NPE later
			result.setExitStatus(-1);
		}

		return result;
	}
	
	/**
	 * Read in the contents of an InputStream located in a BufferedReader and
	 * return the resulting String
	 * 
	 * @param br
	 *            the BufferedReader
	 * @return The String read.
	 */
	private static String readBuffer(BufferedReader br) throws IOException {
		// Each line is re-terminated with "\n", so CRLF output is normalized and a final line
		// without a newline gains one.
		StringBuffer sb = new StringBuffer();
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			}
			sb.append(line + "\n");
		}

		return sb.toString();
	}

	@Override
	public void initialize(TestCase test, Element node)
			throws TestDefException {
		setHostname(XMLUtils.findChildGetItsText(node, TAG_HOSTNAME));
		setPort(XMLUtils.findChildGetItsText(node, TAG_PORT));
		setUsername(XMLUtils.findChildGetItsText(node, TAG_USERNAME));
		setAuth(XMLUtils.findChildGetItsText(node, TAG_AUTH));
		setPrivateKey(XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY));
		setCommand(XMLUtils.findChildGetItsText(node, TAG_COMMAND));
		setIntCommand(XMLUtils.findChildGetItsText(node, TAG_INT_COMMAND));
		setIntExpect(XMLUtils.findChildGetItsText(node, TAG_INT_EXPECT));
		setIntAfterExpect(XMLUtils.findChildGetItsText(node, TAG_INT_AFTER_EXPECT));
		setMode(XMLUtils.findChildGetItsText(node, TAG_MODE));
		setErrorNode(XMLUtils.findChildGetItsText(node, TAG_ERROR_NODE));

		// A password that cannot be decoded is replaced by an empty string instead of failing the
		// load.
		try {
			String pass = XMLUtils.findChildGetItsText(node, TAG_PASSWORD);
			setPassword(StrUtil.decodeString(pass));
		} catch (IOException ioe) {
			setPassword("");
		}

		try {
			String encodedPrivateKeyPass = XMLUtils.findChildGetItsText(node, TAG_PRIVATE_KEY_PASS);
			setPrivateKeyPass(StrUtil.decodeString(encodedPrivateKeyPass));
		} catch (IOException ioe) {
			setPrivateKeyPass("");
		}
	}


	@Override
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, TAG_HOSTNAME, hostname);
		XMLUtils.streamTagAndChild(pw, TAG_PORT, port);
		XMLUtils.streamTagAndChild(pw, TAG_USERNAME, username);
		XMLUtils.streamTagAndChild(pw, TAG_AUTH, auth);
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY, privateKey);
		XMLUtils.streamTagAndChild(pw, TAG_COMMAND, command);
		XMLUtils.streamTagAndChild(pw, TAG_INT_COMMAND, intCommand);
		XMLUtils.streamTagAndChild(pw, TAG_INT_EXPECT, intExpect);
		XMLUtils.streamTagAndChild(pw, TAG_INT_AFTER_EXPECT, intAfterExpect);
		XMLUtils.streamTagAndChild(pw, TAG_MODE, mode);
		XMLUtils.streamTagAndChild(pw, TAG_ERROR_NODE, errorNode);

		// prevent password from displaying in plain text view
		String encodedPassword = StrUtil.encodeString(password);
		XMLUtils.streamTagAndChild(pw, TAG_PASSWORD, encodedPassword);
		String encodedPrivateKeyPass = StrUtil.encodeString(privateKeyPass);
		XMLUtils.streamTagAndChild(pw, TAG_PRIVATE_KEY_PASS, encodedPrivateKeyPass);
	}


	public String getTypeName() throws Exception {
		return "SSH Step";
	}	
}
