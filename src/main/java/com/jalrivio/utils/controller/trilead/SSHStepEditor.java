/*
 * Provides the editor panel for an SSH test step. The fields are built lazily on the first
 * display(). display() copies the SSHStep stored under the node attribute "lisa.sshstep.key" into
 * the widgets, and save() copies them back. The test buttons all route through testButton, which
 * resolves each field against the test's state. It then runs the chosen action in a processing
 * dialog: a connection check, a one-shot command, or the interactive terminal in recording or
 * playback mode. makeConnection stores the open connection in the shared conn field for that
 * callback to use.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.NodeListDropdown;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.gui.LisaFrame;
import com.itko.lisa.gui.LisaGuiPanel;
import com.itko.lisa.gui.LisaPrefs;
import com.itko.lisa.gui.ViewResultMasterPanel;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.swing.Borders;
import com.itko.util.swing.GridPanel;
import com.itko.util.swing.PrefillCombo;
import com.itko.util.swing.panels.ProcessingCallback;
import com.itko.util.swing.panels.ProcessingDialogCancelledException;
import com.jalrivio.utils.controller.trilead.xterm.XtermEngine;
import com.jalrivio.utils.controller.trilead.xterm.XtermUI;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSHStepEditor extends CustomEditor {

	private static final long serialVersionUID = -580321237042596823L;
	/**
	 * Shared by the whole class; the info and debug entries in testButton go to this logger.
	 */
	protected static Log      log              = LogFactory.getLog("com.itko.lisa.ext.ssh");

	/**
	 * Action codes handed to testButton by the four buttons. The callback picks its branch by
	 * comparing execMode to these values.
	 */
	public static int EXEC_TEST_CONN_ONLY = 1;
	public static int EXEC_SSH_CMD = 2;
	public static int EXEC_LAUNCH_TERM = 3;
	public static int EXEC_TERM_CMD = 4;
	
	private JPanel                 editor;
	private ViewResultMasterPanel  results;
	private PrefillCombo		   usernameCB;
	private JPasswordField		   passwordCB;
	private PrefillCombo		   hostCB;
	private PrefillCombo		   portCB;
	private JComboBox			   authCB;
	private PrefillCombo		   privateKeyCB;
	private JPasswordField		   privateKeyPassCB;
	private JComboBox			   modeCB;
	private PrefillCombo		   nonIntCommandCB;
	private PrefillCombo		   intExpectCB;
	private PrefillCombo		   intCommandCB;
	private PrefillCombo		   intExpectAfterCB;
	private NodeListDropdown       onError;
	private JButton				   execB;
	private JButton				   launchTermB;
	private JButton				   execTermB;
	/**
	 * Created once per editor, so every terminal launch or terminal command reuses the same
	 * window, loading a new session into it each time.
	 */
	private XtermUI				   lisaTerminal;
	/**
	 * Written by makeConnection and read by the testButton callback. It is null after a failed
	 * connect.
	 */
	private Connection 			   conn;

	/**
	 * Builds the widgets first, because the layout adds the editor and results panels they create.
	 * Only display() calls this, and only while usernameCB is still null.
	 */
	private void setup() {
		setupEditor();
		setupResponseEditor();
		
		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}
	
	private void setupEditor() {
		// Each combo gets its own key, made from this class name plus a suffix, together with the
		// shared LisaPrefs object.
		usernameCB = new PrefillCombo(this.getClass().getName() + ".user", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		passwordCB = new JPasswordField();
		hostCB = new PrefillCombo(this.getClass().getName() + ".host", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		portCB = new PrefillCombo(this.getClass().getName() + ".port", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		privateKeyCB = new PrefillCombo(this.getClass().getName() + ".private", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		// Key fields start disabled; the auth listener below turns them on only for the public key
		// scheme.
		privateKeyCB.setEnabled(false);
		privateKeyPassCB = new JPasswordField();
		privateKeyPassCB.setEnabled(false);
		authCB = new JComboBox(TrileadConnectionFactory.AUTH_TYPES);
		authCB.setEditable(false);
		authCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
            	// Compares against the literal label. The check only matches if
            	// TrileadConnectionFactory.AUTH_TYPES holds exactly this string.
            	if (authCB.getSelectedItem().equals("Authenticate with Public Key")) {
            		privateKeyCB.setEnabled(true);
            		privateKeyPassCB.setEnabled(true);
            	} else {
            		privateKeyCB.setEnabled(false);
            		privateKeyPassCB.setEnabled(false);
            	}
            }
        });
		modeCB = new JComboBox(SSHStep.MODE_ARR);
		modeCB.setEditable(false);
		modeCB.setEnabled(true);
		modeCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
            	// This listener reads combos and buttons that are created further down in this
            	// method. It must therefore not fire before setupEditor returns; display() selects
            	// the mode only after setup. Interactive mode enables the expect, interactive
            	// command and terminal buttons. Any other mode enables only the single command
            	// field and its test button.
            	if (modeCB.getSelectedItem().equals("Interactive Login Shell")) {
            		nonIntCommandCB.setEnabled(false);
            		intCommandCB.setEnabled(true);
            		intExpectCB.setEnabled(true);
            		execB.setEnabled(false);
            		intExpectAfterCB.setEnabled(true);
            		launchTermB.setEnabled(true);
            		execTermB.setEnabled(true);
            	} else {
            		nonIntCommandCB.setEnabled(true);
            		intCommandCB.setEnabled(false);
            		intExpectCB.setEnabled(false);
            		execB.setEnabled(true);
            		intExpectAfterCB.setEnabled(false);
            		launchTermB.setEnabled(false);
            		execTermB.setEnabled(false);
            	}
            }
        });
		nonIntCommandCB = new PrefillCombo(this.getClass().getName() + ".command", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		
		intExpectCB = new PrefillCombo(this.getClass().getName() + ".expect", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		intExpectCB.setEnabled(false);
		
		intCommandCB = new PrefillCombo(this.getClass().getName() + ".intCommand", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		intCommandCB.setEnabled(false);
		
		intExpectAfterCB = new PrefillCombo(this.getClass().getName() + ".expectAfter", null, null, LisaPrefs.getLisaPrefsObj(), true, this);
		intExpectAfterCB.setEnabled(false);
		
		// Drop-down of the test case's nodes, which display() fills. An empty choice is refused,
		// and the selection is what isEditorValid checks for null.
		onError = new NodeListDropdown(false, true);
        onError.setAllowEmpty(false);
        onError.setAllowProperty(true);
        
        JButton testConnB = new JButton("Test Connection");
        testConnB.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				testButton(EXEC_TEST_CONN_ONLY);
				
			}
		});
        JPanel testConnHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
        testConnHolder.add(testConnB);
        
        execB = new JButton("Test SSH Command");
        execB.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				testButton(EXEC_SSH_CMD);
				
			}
		});
        JPanel testExecHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
        testExecHolder.add(execB);
        
        lisaTerminal = new XtermUI(LisaFrame.getMe());
        launchTermB = new JButton("Launch Terminal");
        launchTermB.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				testButton(EXEC_LAUNCH_TERM);
				
			}
		});
        JPanel termButtonHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
        termButtonHolder.add(launchTermB);
        
        execTermB = new JButton("Test Terminal Command");
        execTermB.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				testButton(EXEC_TERM_CMD);
				
			}
		});
        termButtonHolder.add(execTermB);
		
        // The nine add calls below match the argument: seven fields, the error node and the button
        // row.
        GridPanel gpConnect = new GridPanel(9);
        gpConnect.add("Username: ", usernameCB.getComponent());
        gpConnect.add("Password: ", passwordCB);
        gpConnect.add("Host: ", hostCB.getComponent());
        gpConnect.add("Port: ", portCB.getComponent());
        gpConnect.add("Authentication Scheme", authCB);
        gpConnect.add("Private Key", privateKeyCB.getComponent());
        gpConnect.add("Private Key Passphrase", privateKeyPassCB);
        gpConnect.add("On Error: ", onError);
        gpConnect.add(testConnHolder);
        
        JPanel connectPanel = gpConnect.getPanel();
        connectPanel.setBorder(Borders.createGroupBox("Connection Information"));
        
        // Six add calls follow, matching the argument of 6.
        GridPanel gpData = new GridPanel(6);
        gpData.add("Shell Mode", modeCB);
        gpData.add("SSH Command: ", nonIntCommandCB.getComponent());
        gpData.add(testExecHolder);
        gpData.add("Expect Before:", intExpectCB.getComponent());
        gpData.add("Interactive Command:", intCommandCB.getComponent());
        gpData.add(termButtonHolder);
        
        JPanel dataPanel = gpData.getPanel();
        dataPanel.setBorder(Borders.createGroupBox("Command Information"));
	
		// One row of two columns: connection settings on the left, command settings on the right.
		editor = new JPanel(new GridLayout(1, 2));
		editor.setBorder(Borders.createGroupBox(null));
		editor.add(connectPanel);
		editor.add(dataPanel);
	}
	
	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}
	
	/**
	 * Returns true only when the factory builds a connection and testConnection accepts it. A
	 * connection that cannot be made throws with its cause, and conn is left null. The connection
	 * is kept in conn for the callback in testButton to reuse.
	 */
	private boolean makeConnection(String tsHostname, int tsPort, String tsUsername, String tsPassword, String tsAuth, String tsPrivateKey, String tsPrivateKeyPass) throws TestRunException {
		boolean bPassed = false;
		
		try {
			
			conn = TrileadConnectionFactory.getConnection(tsHostname, tsPort, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
			// The test only runs once getConnection has returned without throwing. Any exception
			// from either call lands in the catch below.
			bPassed = TrileadConnectionFactory.testConnection(conn);
				
		} catch (Exception e) {
			conn = null;
			throw new TestRunException("Unable to connect: " + e.getMessage(), e);
		}
		
		return bPassed;
	}
	
	/**
	 * Runs one test action from the editor's current, unsaved widget values. Each value is passed
	 * through ts.parseInState, and the resolved copies are used for the connection and command.
	 * The raw copies go to the terminal so it keeps the unresolved text.
	 */
	private void testButton(final int execMode) {
		final TestNodeInfo ni = (TestNodeInfo) getController();
		final TestCaseInfo tci = ni.getTestCaseInfo();
		final TestExec ts = tci.getTestExec();
		
		final String sshErrorNode = onError.getCurrentNodeName();
		final String sshMode = modeCB.getSelectedItem().toString();
		final String sshHostname = hostCB.getText();
		final String tsHostname = ts.parseInState(sshHostname);
		final String sshPort = portCB.getText();
		final String tsPort = ts.parseInState(sshPort);
		final String sshUsername = usernameCB.getText();
		final String tsUsername = ts.parseInState(sshUsername);
		// The password fields return char arrays, so they are turned into Strings here before the
		// state values are resolved.
		final String sshPassword = new String(passwordCB.getPassword());
		final String tsPassword = ts.parseInState(sshPassword);
		final String sshCommand = nonIntCommandCB.getText();
		final String tsCommand = ts.parseInState(sshCommand);
		
		final String sshAuth = authCB.getSelectedItem().toString();
		final String tsAuth = ts.parseInState(sshAuth);
		final String sshPrivateKey = privateKeyCB.getText();
		final String tsPrivateKey = ts.parseInState(sshPrivateKey);
		final String sshPrivateKeyPass = new String(privateKeyPassCB.getPassword());
		final String tsPrivateKeyPass = ts.parseInState(sshPrivateKeyPass);
		
		// Validation runs after every field has been read and resolved. It stops the action with
		// an info box when the host is empty or no error node is chosen. That early return also
		// skips the results refresh at the end.
		String msg = isEditorValid();
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}
		
		// Collects the message shown after the dialog closes. It stays empty on a zero exit code
		// and in both terminal branches, so no info box appears then.
		final StringBuffer sb = new StringBuffer();
		try {
			LisaGuiPanel.doProcessingDialog(getName(),
			                                this,
			                                "Doing SSH",
			                                new ProcessingCallback() {
				                                public void doCallback(Object o) throws Throwable {
				                                	// The port is parsed only here, inside the callback.
				                                	// An empty or non-numeric port throws
				                                	// NumberFormatException, and the Throwable handler
				                                	// below reports it as an SSH error.
				                                	boolean bPassed = makeConnection(tsHostname, Integer.parseInt(tsPort), tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
				                                    // Example: exit status 2 shows stderr as the
				                                    // response and adds "SSH command completed. Exit
				                                    // code = 2". Status 0 keeps stdout and adds no
				                                    // message. A null status also keeps stdout but
				                                    // reports that the command did not complete.
				                                    if(execMode == EXEC_SSH_CMD) {
							                            Session sess = conn.openSession();
							                            SSHResult result = SSHStep.execSSHCommand(sess, tsCommand);
							                            String msg = result.getStdout();
							                            if(result.getExitStatus() != null) {
							                            	if(result.getExitStatus().intValue() != 0) {
							                            		msg = result.getStderr();
							                            		sb.append("SSH command completed. Exit code = " + result.getExitStatus());
							                            	}
							                            	// Only a non-null status is stored in state, so a
							                            	// command with no exit code leaves the previous
							                            	// value of ssh.last.exitstatus unchanged.
							                            	ts.setStateValue("ssh.last.exitstatus", result.getExitStatus());
							                            } else {
							                            	sb.append("SSH command not completed.  No exit code returned.");
							                            }
							                            // The response set here is what save() later records
							                            // through saveNodeResponse.
							                            ni.setRet(msg);
				                                    	sess.close();
                                                        // The session is closed first and then the
                                                        // connection is handed back with false as the last
                                                        // argument. The connection test below passes false
                                                        // on success and true on failure.
                                                        TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
				                                    } else if(execMode == EXEC_TEST_CONN_ONLY) {
				                                    	if (bPassed) {
				                                        sb.append("Connection Test Passed.");
				                                        TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
				                                    	} else {
				                                    		sb.append("Connection Test Failed.");
				                                    		TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, true);
				                                    	}
				                                    } else if(execMode == EXEC_LAUNCH_TERM) {
				                                    	// Neither terminal branch calls cleanupConnection,
				                                    	// because the session opened here stays in use by
				                                    	// the terminal window. The terminal receives the
				                                    	// resolved host, user and auth for the engine, and
				                                    	// the raw field values through its setters.
				                                    	lisaTerminal.loadEngine(tsHostname, tsUsername, tsAuth, conn.openSession());
				                                    	lisaTerminal.setSshAuth(sshAuth);
				                                    	lisaTerminal.setSshErrorNode(sshErrorNode);
				                                    	lisaTerminal.setSshHostname(sshHostname);
				                                    	lisaTerminal.setSshMode(sshMode);
				                                    	lisaTerminal.setSshPassword(sshPassword);
				                                    	lisaTerminal.setSshPort(sshPort);
				                                    	lisaTerminal.setSshPrivateKey(sshPrivateKey);
				                                    	lisaTerminal.setSshPrivateKeyPassword(sshPrivateKeyPass);
				                                    	lisaTerminal.setSshUsername(sshUsername);
				                                    	
				                                    	lisaTerminal.startEngine(XtermEngine.STATUS_RECORDING, tci);
				                                    	lisaTerminal.setVisible(true);
				                                    	// Returning here ends only the callback; the dialog
				                                    	// and the code after it continue as in the other
				                                    	// branches.
				                                    	return;
				                                    } else if(execMode == EXEC_TERM_CMD) {
				                                    	// Same setup as the launch branch, except
				                                    	// startEngine is given the playback mode to run the
				                                    	// terminal command.
				                                    	lisaTerminal.loadEngine(tsHostname, tsUsername, tsAuth, conn.openSession());
				                                    	lisaTerminal.setSshAuth(sshAuth);
				                                    	lisaTerminal.setSshErrorNode(sshErrorNode);
				                                    	lisaTerminal.setSshHostname(sshHostname);
				                                    	lisaTerminal.setSshMode(sshMode);
				                                    	lisaTerminal.setSshPassword(sshPassword);
				                                    	lisaTerminal.setSshPort(sshPort);
				                                    	lisaTerminal.setSshPrivateKey(sshPrivateKey);
				                                    	lisaTerminal.setSshPrivateKeyPassword(sshPrivateKeyPass);
				                                    	lisaTerminal.setSshUsername(sshUsername);
				                                    	
				                                    	// Playback mode replays the recorded commands
				                                    	// through the terminal, which uses the connection
				                                    	// opened by makeConnection just before.
				                                    	lisaTerminal.startEngine(XtermEngine.STATUS_PLAYBACK, tci);
				                                    	lisaTerminal.setVisible(true);
				                                    } else {
				                                    	sb.append("Unknown execution mode: " + execMode);
				                                    }
				                                }
				                            },
			                                true);
			// Shown only when a branch added text and the dialog returned normally. Exceptions
			// skip it.
			if (sb.length() != 0)
				LisaGuiPanel.infoMsg(this, getName(), sb.toString());
		} catch(ProcessingDialogCancelledException can) {
		    // Cancelling only closes the dialog, so the work keeps running in the background.
		    log.info("You gave up, but the SSH will continue until it completes in the background.");
		} catch(Throwable tw) {
			log.debug("Test button threw a Throwable:", tw);
			// The error is wrapped in a TestRunException so the error dialog gets both the message
			// and the cause.
			TestRunException tre = new TestRunException("Error executing SSH:  " + tw.getMessage(), tw);
			LisaGuiPanel.errorMsg(this, getName(), "Error executing SSH:  " + tw.getMessage(), tre);
		}
		// Runs after success, cancel or error alike, so the results panel shows whatever response
		// the callback set.
		results.setNodeInfo(tci, ni);
	}
	
	
	public void display() {
		// usernameCB is used as the marker that setup has not run yet, so the widgets are built on
		// the first call only.
		if(usernameCB == null) {
			setup();
		}
		
		TestNodeInfo ni = (TestNodeInfo) getController();
		
		// The step's settings object is read from this node attribute, the same one save() writes
		// back into.
		SSHStep ssh = (SSHStep) ni.getAttribute("lisa.sshstep.key");
		
		
		usernameCB.setText(ssh.getUsername());
		passwordCB.setText(ssh.getPassword());
		hostCB.setText(ssh.getHostname());
		portCB.setText(ssh.getPort());
		// A step with no stored auth or mode gets the password scheme and non-interactive mode.
		// Selecting the item also runs the listeners, which set the enabled state of the dependent
		// fields.
		if(ssh.getAuth() == null) {
			authCB.setSelectedItem("Authenticate with Password");
		} else {
			authCB.setSelectedItem(ssh.getAuth());
		}
		privateKeyCB.setText(ssh.getPrivateKey());
		privateKeyPassCB.setText(ssh.getPrivateKeyPass());
		nonIntCommandCB.setText(ssh.getCommand());
		intCommandCB.setText(ssh.getIntCommand());
		intExpectCB.setText(ssh.getIntExpect());
		if(ssh.getMode() == null) {
			modeCB.setSelectedItem("Non-Interactive Command");
		} else {
			modeCB.setSelectedItem(ssh.getMode());
		}
		// The list is filled before a node is chosen so that the chosen name can be found. An
		// empty stored name falls back to the node named "fail".
		onError.setList(ni.getTestCaseInfo().getNodes());
        if (!StrUtil.isEmpty(ssh.getErrorNode()))
            onError.setCurrentNodeName(ssh.getErrorNode());
        else
            onError.setCurrentNodeName("fail");
		
		results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}
	
	/**
	 * Returns null when the editor can be used, otherwise the message to show. Only the host and
	 * the error node are checked; port, user and command may be empty.
	 */
	public String isEditorValid() {
		if(StrUtil.isEmpty(hostCB.getText()))
			return "Need a host";
		if(onError.getCurrentNode() == null)
			return "Please provide an On Error Node";

		return null;
	}
	
	/**
	 * The response from the last test run is saved first. Each widget's raw text, including any
	 * property references, is then copied into the step, so those references are resolved only
	 * when the step runs.
	 */
	public void save() {
		TestNodeInfo ni = (TestNodeInfo) getController();
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());

		SSHStep ssh = (SSHStep) ni.getAttribute("lisa.sshstep.key");	

		ssh.setUsername(usernameCB.getText());
		// The password arrays become Strings here, as in testButton, before being stored in the
		// step.
		ssh.setPassword(new String(passwordCB.getPassword()));
		ssh.setHostname(hostCB.getText());
		ssh.setPort(portCB.getText());
		ssh.setAuth(authCB.getSelectedItem().toString());
		ssh.setPrivateKey(privateKeyCB.getText());
		ssh.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));
		ssh.setCommand(nonIntCommandCB.getText());
		ssh.setIntCommand(intCommandCB.getText());
		ssh.setIntExpect(intExpectCB.getText());
		ssh.setMode(modeCB.getSelectedItem().toString());
		// The error node is saved by name, the same form display() restores it from.
		ssh.setErrorNode(onError.getCurrentNodeName());
	}

}
