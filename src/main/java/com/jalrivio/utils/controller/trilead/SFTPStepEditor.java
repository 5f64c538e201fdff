/*
 * Swing editor for a test step that runs file commands over SFTP, SCP or FTP, or only checks that
 * a connection can be opened. display() builds the panel on its first call, then copies the step's
 * SFTPStepSettings into the fields; save() reads the fields into a new settings object and stores
 * it on the step. execute() builds the same settings from the fields to run the command from the
 * editor or to probe the connection. Listeners on the protocol, command, authentication and
 * save-to-file controls switch fields on and off, so the editable fields follow the chosen
 * command. display and save both reach the step through the node attribute "lisa.sftpstep.key".
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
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
import com.jalrivio.utils.controller.amoebacode.ftp.FTPClient;
import com.trilead.ssh2.Connection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SFTPStepEditor extends CustomEditor {
	private static final long serialVersionUID = -580321237042596823L;

	/**
	 * The logger uses a fixed category name rather than the class name; in this class only the
	 * cancel branch of execute writes to it.
	 */
	protected static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh");
    
	// the gui
	private JPanel editor;	
	/**
	 * The result viewer sits below the entry grid; execute and display both point it at the
	 * current node, so it shows the response that a test run sets.
	 */
	private ViewResultMasterPanel results;

	/**
	 * Each PrefillCombo below is built in setupEditor with a key made of this class name plus a
	 * suffix, together with the shared preferences object.
	 */
	private PrefillCombo usernameCB;
	private JPasswordField passwordCB;
	private PrefillCombo hostCB;
	private PrefillCombo portCB;
    private JComboBox protocolCB;
	/**
	 * This combo serves both SFTP and FTP; execute, display and save all read it for either
	 * protocol.
	 */
	private JComboBox sftpCommandCB;
    /**
     * This combo is read only when the protocol is SCP.
     */
    private JComboBox scpCommandCB;
	private PrefillCombo pathCB;
	private PrefillCombo filenameCB;
	private PrefillCombo contentCB;
	private PrefillCombo siteCB;
    private JCheckBox saveToFileCB;
    private PrefillCombo destFilePathCB;
    private JButton destFilePathButton;
	/**
	 * The choices come from TrileadConnectionFactory.AUTH_TYPES, and the chosen text is passed on
	 * unchanged as the auth setting.
	 */
	private JComboBox authCB;
	private PrefillCombo privateKeyCB;
	private JPasswordField privateKeyPassCB;
    
	// the list of supported commands
	protected final String[] SUPPORTED_SFTP_CMDS_LIST = { 
        "create", "delete", "forcewrite", "ls", "overwrite", "read", "mkdir", "site", "quit"
    };    
    protected final String[] SUPPORTED_SCP_CMDS_LIST = { 
        "get", "put"
    };    
    /**
     * The protocol strings are compared case-insensitively in the listener, execute, display and
     * save, so renaming an entry requires matching changes in all four places.
     */
    protected final String[] PROTOCOL_LIST = { 
        "SFTP", "SCP", "FTP" 
    };    
	
	/**
	 * Do the setup.
	 */
	private void setup() {
		// Both builders must run before the add calls, because editor and results stay null until
		// then.
		setupEditor();
		setupResponseEditor();

		setLayout(new BorderLayout());
		add(editor, BorderLayout.NORTH);
		add(results, BorderLayout.CENTER);
	}

	/**
	 * make the entry fields
	 */
	private void setupEditor() {
	    // A single preferences object is shared by every PrefillCombo created below.
	    LisaPrefs lisaPrefs = LisaPrefs.getLisaPrefsObj();
		usernameCB = new PrefillCombo(getClass().getName() + ".user", null, null, lisaPrefs, true, this);
        passwordCB = new JPasswordField();
		hostCB = new PrefillCombo(getClass().getName() + ".host", null, null, lisaPrefs, true, this);
		portCB = new PrefillCombo(getClass().getName() + ".port", null, null, lisaPrefs, true, this);
		pathCB = new PrefillCombo(getClass().getName() + ".path", null, null, lisaPrefs, true, this);

		// The key fields start disabled and are switched only by the auth listener below.
		privateKeyCB = new PrefillCombo(getClass().getName() + ".private", null, null, lisaPrefs, true, this);
		privateKeyCB.setEnabled(false);
        privateKeyPassCB = new JPasswordField();
		privateKeyPassCB.setEnabled(false);
		authCB = new JComboBox(TrileadConnectionFactory.AUTH_TYPES);
		authCB.setEditable(false);
		authCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The match is on the exact display text, so if the wording in AUTH_TYPES changes
				// the key fields never become enabled.
				if(authCB.getSelectedItem().equals("Authenticate with Public Key")){
					privateKeyCB.setEnabled(true);
					privateKeyPassCB.setEnabled(true);
				} else {
					privateKeyCB.setEnabled(false);
					privateKeyPassCB.setEnabled(false);
				}
			}});

        // the list of supported protocols
        protocolCB = new JComboBox(PROTOCOL_LIST);
        // SFTP is selected before the listener is attached, so the listener does not run here,
        // where sftpCommandCB and scpCommandCB would still be null.
        protocolCB.setSelectedItem("SFTP");
        protocolCB.setEditable(false);
        protocolCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				String protocol = protocolCB.getSelectedItem().toString();
				// FTP uses the SFTP command combo, so it enables that one as SFTP does.
				if(protocol.equalsIgnoreCase("SFTP") || protocol.equalsIgnoreCase("FTP")) {
                    sftpCommandCB.setEnabled(true);
                    scpCommandCB.setEnabled(false);
				} else if(protocol.equalsIgnoreCase("SCP")) {
                    sftpCommandCB.setEnabled(false);
                    scpCommandCB.setEnabled(true);
                }
			}
		});
        
        // the content entry
		filenameCB = new PrefillCombo(getClass().getName() + ".filename", null, null, lisaPrefs, true, this);
        // These fields start disabled; only the command listeners turn them on.
        filenameCB.setEnabled(false);
		contentCB = new PrefillCombo(getClass().getName() + ".content", null, null, lisaPrefs, true, this);
        contentCB.setEnabled(false);
		siteCB = new PrefillCombo(getClass().getName() + ".site", null, null, lisaPrefs, true, this);
		siteCB.setEnabled(false);
        
        // the local destination file entry
        destFilePathCB = new PrefillCombo(getClass().getName() + ".destFile", null, null, lisaPrefs, true, this);
        destFilePathCB.setEnabled(false);
        destFilePathButton = new JButton(" ... ");
        destFilePathButton.setBorder(BorderFactory.createEtchedBorder());
        destFilePathButton.setEnabled(false);
        destFilePathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens a chooser and writes the selected file's canonical path back into the
                // combo.
                doFileChooser(destFilePathCB);
            }});
        // Unticking this box disables the destination fields, but ticking it only matters while
        // read or get has the box enabled.
        saveToFileCB = new JCheckBox();
        saveToFileCB.setEnabled(false);
        saveToFileCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if(saveToFileCB.isSelected()) {
                    destFilePathCB.setEnabled(true);
                    destFilePathButton.setEnabled(true);
                }
                else {
                    destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
                }
            }
        });
        
        // the list of SFTP commands
        sftpCommandCB = new JComboBox(SUPPORTED_SFTP_CMDS_LIST);
        // "ls" is selected before this listener is attached, so the starting layout of enabled and
        // disabled fields comes from the defaults set above rather than from the ls branch.
        sftpCommandCB.setSelectedItem("ls");
        sftpCommandCB.setEditable(false);
        sftpCommandCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
	            // Each matched branch sets every dependent field, so switching between those
	            // commands leaves no field enabled from a previous choice; "mkdir" and "quit"
	            // match no branch and leave the fields as the previous command set them.
	            String command = sftpCommandCB.getSelectedItem().toString();
	            // Writing commands need the path, filename and content.
	            if (command.equalsIgnoreCase("create") || 
	            	command.equalsIgnoreCase("forcewrite") || 
	            	command.equalsIgnoreCase("overwrite")) {
	            	pathCB.setEnabled(true);
	            	filenameCB.setEnabled(true);
		            contentCB.setEnabled(true);
	            	siteCB.setEnabled(false);
	            	saveToFileCB.setEnabled(false);
	            	destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
	            }
	            else if (command.equalsIgnoreCase("read")) {
	            	pathCB.setEnabled(true);
	            	filenameCB.setEnabled(true);
		            contentCB.setEnabled(false);
	            	siteCB.setEnabled(false);
                    saveToFileCB.setEnabled(true);
                    if(saveToFileCB.isSelected()) {
                        destFilePathCB.setEnabled(true);
                        destFilePathButton.setEnabled(true);
                    }
                    else {
                        destFilePathCB.setEnabled(false);
                        destFilePathButton.setEnabled(false);
                    }
	            }
	            else if (command.equalsIgnoreCase("delete")) {
	            	pathCB.setEnabled(true);
	            	filenameCB.setEnabled(true);
		            contentCB.setEnabled(false);
		            siteCB.setEnabled(false);
	            	saveToFileCB.setEnabled(false);
                    destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
	            }
	            else if (command.equalsIgnoreCase("ls")) {
	            	pathCB.setEnabled(true);
	            	filenameCB.setEnabled(false);
		            contentCB.setEnabled(false);
	            	siteCB.setEnabled(false);
	            	saveToFileCB.setEnabled(false);
	            	destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
	            }
	            else if (command.equalsIgnoreCase("site")) {
	            	pathCB.setEnabled(false);
	            	filenameCB.setEnabled(false);
		            contentCB.setEnabled(false);
	            	siteCB.setEnabled(true);
	            	saveToFileCB.setEnabled(false);
                    destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
	            }
			}
		});

        // the list of SCP commands
        scpCommandCB = new JComboBox(SUPPORTED_SCP_CMDS_LIST);
        scpCommandCB.setSelectedItem("ls");
        scpCommandCB.setEditable(false);
        // The SCP combo starts disabled to match SFTP, the default protocol.
        scpCommandCB.setEnabled(false);
        scpCommandCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
	            // Neither branch touches pathCB. For example, put enables filename and content,
	            // while get enables filename and the save-to-file box.
	            String command = scpCommandCB.getSelectedItem().toString();
	            if (command.equalsIgnoreCase("put")) {
	            	filenameCB.setEnabled(true);
		            contentCB.setEnabled(true);
	            	siteCB.setEnabled(false);
	            	saveToFileCB.setEnabled(false);
	            	destFilePathCB.setEnabled(false);
                    destFilePathButton.setEnabled(false);
	            }
	            else if (command.equalsIgnoreCase("get")) {
	            	filenameCB.setEnabled(true);
		            contentCB.setEnabled(false);
	            	siteCB.setEnabled(false);
	            	saveToFileCB.setEnabled(true);
                    if(saveToFileCB.isSelected()) {
                        destFilePathCB.setEnabled(true);
                        destFilePathButton.setEnabled(true);
                    }
                    else {
                        destFilePathCB.setEnabled(false);
                        destFilePathButton.setEnabled(false);
                    }
	            }
	        }
	    });

        // create the test connection panel
		JButton testConnB = new JButton("Test Connection");
		testConnB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				execute(false);
			}
		});
		JPanel testConnHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
		testConnHolder.add(testConnB);
		
		// create the test exec button panel
		JButton executeB = new JButton("Test Command");
		executeB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				execute(true);
			}
		});
		JPanel testExecButtonHolder = new JPanel(new FlowLayout(FlowLayout.LEFT));
		testExecButtonHolder.add(executeB);
		
		GridPanel gpConnect = new GridPanel(8);
		gpConnect.add("Username: ", usernameCB.getComponent());
		gpConnect.add("Password: ", passwordCB);
		gpConnect.add("Host: ", hostCB.getComponent());
		gpConnect.add("Port: ", portCB.getComponent());
		gpConnect.add("SSH Authentication Scheme", authCB);
		gpConnect.add("SSH Private Key", privateKeyCB.getComponent());
		gpConnect.add("SSH Private Key Passphrase", privateKeyPassCB);
		gpConnect.add(testConnHolder);
		gpConnect.add(new JLabel("Version: 1.2"));
		JPanel connectPanel = gpConnect.getPanel();
		connectPanel.setBorder(Borders.createGroupBox("Connection Information"));

        // the data formbuilder section
		GridPanel gpData = new GridPanel(10);
        gpData.add("Protocol: ", protocolCB);
		gpData.add("FTP/SFTP Command: ", sftpCommandCB);
		gpData.add("SCP Command: ", scpCommandCB);
		gpData.add("Remote Path: ", pathCB.getComponent());
		gpData.add("Remote Filename: ", filenameCB.getComponent());
		gpData.add("Content: ", contentCB.getComponent());
		gpData.add("Site Argument: ", siteCB.getComponent());
        gpData.add("Save to file: ", saveToFileCB);
        gpData.add("Local File Path: ", destFilePathCB.getComponent(), destFilePathButton);
		gpData.add(testExecButtonHolder);
		JPanel dataPanel = gpData.getPanel();
		dataPanel.setBorder(Borders.createGroupBox("Command Information"));

		// all the components are in a grid.
		editor = new JPanel(new GridLayout(1, 2));
		editor.setBorder(Borders.createGroupBox(null));
		editor.add(connectPanel);
		editor.add(dataPanel);
	}

	/**
	 * setup the resuls section.
	 */
	private void setupResponseEditor() {
		results = new ViewResultMasterPanel(false, true);
	}
	
	/**
	 * Execute the command, or only test the connection.
	 * @param bFullExecute true to execute the command, false to test the connection
	 */
	private void execute(boolean bFullExecute) {
	    // The controller must be a TestNodeInfo; its test case supplies the TestExec that both
	    // runs the command and resolves property references.
	    final TestNodeInfo ni = (TestNodeInfo) getController();
	    final TestCaseInfo tci = ni.getTestCaseInfo();
	    final TestExec ts = tci.getTestExec();
        // The settings are built from the current fields without storing them on the step. This
        // mirrors save(), so any new field must be added in both places.
        final SFTPStepSettings settings = new SFTPStepSettings();
        settings.setUsername(usernameCB.getText());
        settings.setPassword(new String(passwordCB.getPassword()));
        settings.setHostname(hostCB.getText());
        settings.setPort(portCB.getText());
        settings.setProtocol(protocolCB.getSelectedItem().toString());
        settings.setPath(pathCB.getText());
        settings.setFilename(filenameCB.getText());
        settings.setContent(contentCB.getText());
        settings.setSite(siteCB.getText());
        settings.setSaveToFile(saveToFileCB.isSelected());
        settings.setDestFile(destFilePathCB.getText());
        settings.setAuth(authCB.getSelectedItem().toString());
        settings.setPrivateKey(privateKeyCB.getText());
        settings.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));
        // FTP takes its command from the SFTP combo, the same way SFTP does.
        if(settings.getProtocol().equalsIgnoreCase("SFTP"))
        {
            settings.setCommand(sftpCommandCB.getSelectedItem().toString());
        }
        else if(settings.getProtocol().equalsIgnoreCase("SCP"))
        {
            settings.setCommand(scpCommandCB.getSelectedItem().toString());
        }
        else if(settings.getProtocol().equalsIgnoreCase("FTP"))
        {
            settings.setCommand(sftpCommandCB.getSelectedItem().toString());
        }

		// check command
        final String msg = isEditorValid();
		if (msg != null) {
			LisaGuiPanel.infoMsg(this, getName(), msg);
			return;
		}
        
		// The buffer carries the summary text out of the callback, because doCallback returns
		// nothing.
		final StringBuffer sb = new StringBuffer();
		try {
			// The work runs inside a processing dialog. The info message after it is shown only if
			// the callback finishes without throwing.
			LisaGuiPanel.doProcessingDialog(getName(), this, "Doing SFTP", new ProcessingCallback() {
					public void doCallback(Object arg) throws Throwable {
					    if(bFullExecute) {
                            // msg starts as "Unknown protocol." and becomes the node's response if
                            // no branch replaces it.
                            String msg = "Unknown protocol.";
                            if(settings.getProtocol().equalsIgnoreCase("SFTP"))
                            {                    
                                SFTPEngine engine = SFTPStep.getSFTPEngine();
				        	    // The engine's return value becomes the node response through
				        	    // setRet below, and the results panel shows it after setNodeInfo.
				        	    msg = engine.execute(settings, ts);
                                sb.append("SFTP Command completed successfully");
                            }
                            else if(settings.getProtocol().equalsIgnoreCase("SCP"))
                            {
                                SCPEngine engine = SFTPStep.getSCPEngine();
                                msg = engine.execute(settings, ts);
                                sb.append("SCP Command completed successfully");
                            }
                            else if(settings.getProtocol().equalsIgnoreCase("FTP"))
                            {
                                FTPEngine engine = SFTPStep.getFTPEngine();
                                msg = engine.execute(settings, ts);
                                // After execute, the FTP client is read from test state under
                                // "lisa.ext.ftp.client" and handed to cmd_quit.
                                FTPClient client = (FTPClient)ts.getStateValue("lisa.ext.ftp.client");
                                engine.cmd_quit(client);
                                sb.append("FTP Command completed successfully");
                            }
                            else
                            {
                                sb.append("Unknown protocol: " + settings.getProtocol());
                            }
							ni.setRet(msg);
					    }
					    else {
                            // Each SSH field is resolved through parseInState before connecting. A
                            // port field that holds a property reference becomes its value before
                            // Integer.parseInt; a non-numeric result throws, and the Throwable
                            // catch below reports it.
                            if(settings.getProtocol().equalsIgnoreCase("SCP") ||
                                    settings.getProtocol().equalsIgnoreCase("SFTP"))
                            {
                                String tsHostname = ts.parseInState(settings.getHostname());
                                int tsPort = Integer.parseInt(ts.parseInState(settings.getPort()));
                                String tsUsername = ts.parseInState(settings.getUsername());
                                String tsPassword = ts.parseInState(settings.getPassword());
                                String tsAuth = ts.parseInState(settings.getAuth());
                                String tsPrivateKey = ts.parseInState(settings.getPrivateKey());
                                String tsPrivateKeyPass = ts.parseInState(settings.getPrivateKeyPass());
                                Connection conn = TrileadConnectionFactory.getConnection(tsHostname, tsPort, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
                                boolean bPassed = TrileadConnectionFactory.testConnection(conn);
                                if(bPassed) {
                                    sb.append("Connection Test Passed.");
                                    // Both outcomes pass the connection to cleanupConnection; they
                                    // differ only in the last flag, which is false on success and
                                    // true on failure.
                                    TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, false);
                                }
                                else {
                                    sb.append("Connection Test Failed.");
                                    TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, true);
                                }
                            }
                            else
                            {
                                // Any other protocol reaching this branch is FTP, since the
                                // protocol combo offers only three entries and is not editable.
                                FTPEngine engine = SFTPStep.getFTPEngine();
                                sb.append(engine.testConnection(settings, ts));
                            }
					    }
					}
				}, true);
			LisaGuiPanel.infoMsg(this, getName(), sb.toString());
        } catch (ProcessingDialogCancelledException can) {
            log.info("You gave up, but the SFTP will continue until it completes in the background.");
		} catch (Throwable tw) {
			TestRunException tre = new TestRunException("Error executing SFTP:  " + tw.getMessage(), null);
			LisaGuiPanel.errorMsg(this, getName(), "Error executing SFTP:  " + tw.getMessage(), tre);
		}
		// This runs after cancel and error as well, so the results panel refreshes with whatever
		// response the node holds.
		results.setNodeInfo(tci, ni);
	}
	
	/**
	 * Show the given info in this editor.
	 */
	public void display() {
		// A null usernameCB means setup has not run yet, so the first display builds the whole
		// panel exactly once.
		if (usernameCB == null) {
			setup();
		}

		TestNodeInfo ni = (TestNodeInfo)getController();
        // The step is fetched from the node attribute. When its settings are null, the fields keep
        // their current contents.
        SFTPStep sftp = (SFTPStep)ni.getAttribute("lisa.sftpstep.key");
        SFTPStepSettings settings = sftp.getSettings();
        if(settings != null)
        {
        	usernameCB.setText(settings.getUsername());
        	passwordCB.setText(settings.getPassword());
        	hostCB.setText(settings.getHostname());
        	portCB.setText(settings.getPort());
        	pathCB.setText(settings.getPath());
            // JComboBox fires its action listeners on setSelectedItem, so restoring the protocol
            // here enables the matching command combo before the command is restored below.
            protocolCB.setSelectedItem(settings.getProtocol());
        	filenameCB.setText(settings.getFilename());
        	contentCB.setText(settings.getContent());
        	siteCB.setText(settings.getSite());
            // The box is restored before the command. JCheckBox.setSelected fires no action event,
            // so the read or get listener below reads this state to set the destination fields.
            saveToFileCB.setSelected(settings.isSaveToFile());
            destFilePathCB.setText(settings.getDestFile());
        	// A null auth falls back to password authentication, and the selection fires the auth
        	// listener so the key fields match.
        	if(settings.getAuth() == null){
        		authCB.setSelectedItem("Authenticate with Password");
        	} else {
        		authCB.setSelectedItem(settings.getAuth());
        	}
        	privateKeyCB.setText(settings.getPrivateKey());
        	privateKeyPassCB.setText(settings.getPrivateKeyPass());
            // Restoring the command fires that combo's listener, which enables the fields for it;
            // the command goes into the SFTP combo for both SFTP and FTP.
            if(settings.getProtocol().equalsIgnoreCase("SFTP"))
            {
        	    sftpCommandCB.setSelectedItem(settings.getCommand());
            }
            else if(settings.getProtocol().equalsIgnoreCase("SCP"))
            {
                scpCommandCB.setSelectedItem(settings.getCommand());
            }
            else if(settings.getProtocol().equalsIgnoreCase("FTP"))
            {
                sftpCommandCB.setSelectedItem(settings.getCommand());
            }
        }
        results.setNodeInfo(ni.getTestCaseInfo(), ni);
	}

	/**
	 * Is current data in the editor valid?
	 * @return the reason why invalid, or null if valid
	 */
	public String isEditorValid() {
	    // Only the host is required; every other field may be left empty.
	    if (StrUtil.isEmpty(hostCB.getText()))
	        return "Need a host";
	    return null;
	}

	/* (non-Javadoc)
	 * @see com.itko.lisa.editor.CustomEditor#save()
	 */
	public void save() {
		// The node's current response is saved to the test exec before the settings are rebuilt
		// from the fields.
		TestNodeInfo ni = (TestNodeInfo)getController();
		/* do whatever needs to be done to convert the gui into the test */
		ni.getTestCaseInfo().getTestExec().saveNodeResponse(ni.getName(), ni.getRet());
        SFTPStep sftp = (SFTPStep)ni.getAttribute("lisa.sftpstep.key");
        // A fresh settings object replaces the step's previous one completely, so any field not
        // copied here is lost on save.
        SFTPStepSettings settings = new SFTPStepSettings();
        settings.setUsername(usernameCB.getText());
        settings.setPassword(new String(passwordCB.getPassword()));
        settings.setHostname(hostCB.getText());
        settings.setPort(portCB.getText());
        settings.setPath(pathCB.getText());
        settings.setFilename(filenameCB.getText());
	    settings.setProtocol(protocolCB.getSelectedItem().toString());
        settings.setContent(contentCB.getText());
        settings.setSite(siteCB.getText());
        settings.setSaveToFile(saveToFileCB.isSelected());
        settings.setDestFile(destFilePathCB.getText());
        settings.setAuth(authCB.getSelectedItem().toString());
        settings.setPrivateKey(privateKeyCB.getText());
        settings.setPrivateKeyPass(new String(privateKeyPassCB.getPassword()));
        if(settings.getProtocol().equalsIgnoreCase("SFTP"))
        {
            settings.setCommand(sftpCommandCB.getSelectedItem().toString());
        }
        else if(settings.getProtocol().equalsIgnoreCase("SCP"))
        {
            settings.setCommand(scpCommandCB.getSelectedItem().toString());
        }
        else if(settings.getProtocol().equalsIgnoreCase("FTP"))
        {
            settings.setCommand(sftpCommandCB.getSelectedItem().toString());
        }
        sftp.setSettings(settings);
	}

    /**
     * The chooser opens at the combo's current text when it is non-empty. When the user approves,
     * it stores the canonical path; if resolving that path throws an IOException, the combo keeps
     * its old text.
     */
    private void doFileChooser(PrefillCombo cb) {
        try {
            String cur = cb.getText();
            JFileChooser chooser;
            if (cur != null && cur.length() > 0) {
                chooser = new JFileChooser(cur);
            } else {
                chooser = new JFileChooser();
            }
            chooser.setApproveButtonText("Select");
            int option = chooser.showOpenDialog(this);
            if (option == JFileChooser.APPROVE_OPTION) {
                File shownFile = chooser.getSelectedFile();
                cb.setText(shownFile.getCanonicalPath());
            }
        } catch (IOException ex) {
        }
    }
}
