/*
 * Shows a modal SSH terminal dialog that can also record typed commands, each with the output
 * shown before it, as test steps. loadEngine connects an XtermEngine and registers this dialog
 * with it. keyTyped sends each key typed on the screen to the engine, and appendScreen and
 * backspace change the screen from outside. While recording, keyTyped pairs each command ended by
 * Enter with the captured output and adds a table row. The Add button turns every row into an
 * SSHStep that carries the ssh* connection settings and adds it to the test case through
 * SSHStepController.
 */
package com.jalrivio.utils.controller.trilead.xterm;

import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.gui.ListTable;
import com.itko.lisa.test.TestDefException;
import com.itko.util.swing.GridPanel;
import com.jalrivio.utils.controller.trilead.SSHStep;
import com.jalrivio.utils.controller.trilead.SSHStepController;
import com.trilead.ssh2.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XtermUI extends JDialog implements ActionListener, WindowListener, KeyListener {

    private static final long serialVersionUID = -4806255641635018753L;
    
    protected static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh.xterm");
    
    public static final int DEF_HEIGHT = 24;
    public static final int DEF_WIDTH = 80;
    
    /**
     * The button label also serves as state: actionPerformed tells start from stop by comparing
     * recB's text with REC_START, and setTerminalStatus keeps the label in step.
     */
    public static final String REC_START = "Start Recording";
    public static final String REC_STOP = "Stop Recording";
    
    /**
     * False while screen output is still being captured into lastExpect. The first non-Enter key
     * typed while recording sets it true, and Enter or a status change sets it false again.
     */
    private boolean isExpectFinished;
    // 1 while recording, 0 otherwise
    private int iTerminalStatus;
    /**
     * These are parallel lists: index i of recCmdList holds a command and index i of recExpectList
     * holds the output captured before it, and windowClosing reads them by the same index.
     */
    private List<StringBuffer> recCmdList;
    private StringBuffer lastCmd;
    private List<StringBuffer> recExpectList;
    private StringBuffer lastExpect;
    
    /**
     * Set only by loadEngine. That must run before a key is typed, Add or Cancel is pressed, or
     * the dialog is closed, because those paths call the engine directly.
     */
    private XtermEngine engine;
    
	private JTabbedPane tabbedPane;
	private JTextArea screen;
	private JButton recB, closeB, addB;
	
	private JLabel lblExpectCount;
	private ListTable expectTbl;
	private ListTable.ListTableModel expectTM;
	
	/**
	 * These connection settings are copied unchanged into every SSHStep the Add button creates, so
	 * the setters must be called before that.
	 */
	private String sshAuth;
	private String sshErrorNode;
	private String sshHostname;
	private String sshMode;
	private String sshPort;
	private String sshPassword;
	private String sshPrivateKey;
	private String sshPrivateKeyPassword;
	private String sshUsername;
	private TestCaseInfo tci;

    public XtermUI(JFrame owner) {
        super(owner, "LISA Terminal", true);
        
        // The close box does nothing by itself, so windowClosing decides what closing does: it
        // logs the recorded pairs and logs out of the engine.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        
        screen = new JTextArea(DEF_HEIGHT, DEF_WIDTH);
        screen.setFont(new Font("Courier New", Font.PLAIN, 16));
        screen.setBackground(Color.BLACK);
        screen.setForeground(Color.WHITE);
        screen.setCaretColor(Color.WHITE);
        // The text is never edited directly: keyTyped sends each key to the engine and consumes
        // it. Otherwise the screen changes only through appendScreen, backspace and the clearing
        // in startEngine.
        screen.setEditable(false);
        screen.addKeyListener(this);
        
        JScrollPane scrollPane = new JScrollPane(screen, 
        		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
        		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        
        List<String> cols = new ArrayList<String>();
        cols.add("Trans #");
        cols.add("Expect Before");
        cols.add("Command");
        // Column 0 is the running count, column 1 the expect text and column 2 the command; the
        // Add button reads columns 1 and 2 by these indices.
        expectTbl = new ListTable(cols, null);
        expectTM = expectTbl.getTableModel();
        
        GridPanel gpExpect = new GridPanel(2);
        lblExpectCount = new JLabel("0");
        gpExpect.add("Commands Recorded: ", lblExpectCount);
        gpExpect.add(expectTbl);
        
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("LISA Terminal", scrollPane);
        tabbedPane.addTab("Recorded Elements", gpExpect.getPanel());
        
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        
        recB = new JButton(REC_START);
        recB.addActionListener(this);
        addB = new JButton("Add to Test Case and Close");
        addB.addActionListener(this);
        // Add stays disabled while recording and is enabled only when recording is stopped through
        // recB.
        addB.setEnabled(false);
        closeB = new JButton("Cancel and Close");
        closeB.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(recB);
        buttonPanel.add(addB);
        buttonPanel.add(closeB);
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
    }
    
    /**
     * Obtains an engine for the host, user and auth values, connects it over the given session and
     * registers this dialog with it. The field is assigned last, so if connect throws, the
     * previous engine stays in place.
     */
    public void loadEngine(String tsHostname, String tsUsername, String tsAuth, Session sess) 
    throws IOException {
        XtermEngine engine = XtermEngine.getEngine(tsHostname, tsUsername, tsAuth);
        engine.connect(sess);
        engine.setUI(this);
        this.engine = engine;
    }
    
    public void startEngine(int iTerminalStatus, TestCaseInfo tci) {
        setTerminalStatus(iTerminalStatus);
        // the recording lists are made on the first start in any mode, as recording can begin later
        if (iTerminalStatus == XtermEngine.STATUS_RECORDING || recCmdList == null) {
            // tci is replaced only in this branch, so a later start outside recording keeps the
            // earlier test case along with the recorded lists. The screen is still cleared on
            // every start.
            this.tci = tci;
            recCmdList = new ArrayList<StringBuffer>();
            lastCmd = new StringBuffer("");
            recExpectList = new ArrayList<StringBuffer>();
            lastExpect = new StringBuffer("");
        }
        screen.setText("");
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source.equals(recB)) {
            // Start sets the status to recording and shows the terminal tab. Stop returns the
            // status to terminal, shows the Recorded Elements tab and enables Add.
            if (recB.getText().equals(REC_START)) {
                setTerminalStatus(XtermEngine.STATUS_RECORDING);
                tabbedPane.setSelectedIndex(0);
                addB.setEnabled(false);
            }
            else {
                setTerminalStatus(XtermEngine.STATUS_TERMINAL);
                tabbedPane.setSelectedIndex(1);
                addB.setEnabled(true);
            }
        }
        else if (source.equals(addB)) {
        	// One SSHStep is built per table row from the expect text in column 1 and the command
        	// in column 2; for a row with the command ls, the step is named "ssh ls".
        	int rows = expectTM.getRowCount();
        	for (int i = 0; i < rows; i++) {
            	String intExpect = (String)expectTM.getValueAt(i, 1);
            	String intCommand = (String)expectTM.getValueAt(i, 2);
            	
                SSHStep newSshNode = new SSHStep();
                newSshNode.setName("ssh " + intCommand);
                newSshNode.setAuth(sshAuth);
                newSshNode.setErrorNode(sshErrorNode);
                newSshNode.setHostname(sshHostname);
                newSshNode.setIntCommand(intCommand);
                newSshNode.setIntExpect(intExpect);
                newSshNode.setMode(sshMode);
                newSshNode.setPort(sshPort);
                newSshNode.setPassword(sshPassword);
                newSshNode.setPrivateKey(sshPrivateKey);
                newSshNode.setPrivateKeyPass(sshPrivateKeyPassword);
                newSshNode.setUsername(sshUsername);
                
                SSHStepController sshController = new SSHStepController();
                // A TestDefException from migrate or addNode is logged and the loop moves on to
                // the next row, so one failing row does not stop the others.
                try {
                    sshController.migrate(newSshNode, tci);
                    
                    tci.addNode(sshController, -1, true);
                    sshController.setIsNewTMCreated(true);
                } catch (TestDefException e1) {
                    log.error("Test step migration error");
                    log.error(e1);
                }
        	}
        	engine.logout();
            setVisible(false);
        }
        else if (source.equals(closeB)) {
        	// Deleting row 0 once per row empties the table, because each delete moves the
        	// remaining rows up. The recorded lists themselves are left as they are.
        	int rows = expectTM.getRowCount();
        	for (int i = 0; i < rows; i++) {
        		expectTM.delRow(0);
        	}
        	engine.logout();
            setVisible(false);
        }
    }
    
    public String getSshAuth() {
        return sshAuth;
    }

    public void setSshAuth(String sshAuth) {
        this.sshAuth = sshAuth;
    }

    public String getSshErrorNode() {
        return sshErrorNode;
    }

    public void setSshErrorNode(String sshErrorNode) {
        this.sshErrorNode = sshErrorNode;
    }

    public String getSshHostname() {
        return sshHostname;
    }

    public void setSshHostname(String sshHostname) {
        this.sshHostname = sshHostname;
    }

    public String getSshMode() {
        return sshMode;
    }

    public void setSshMode(String sshMode) {
        this.sshMode = sshMode;
    }

    public void setSshPort(String sshPort) {
        this.sshPort = sshPort;
    }

    public String getSshPassword() {
        return sshPassword;
    }

    public void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public String getSshPrivateKey() {
        return sshPrivateKey;
    }

    public void setSshPrivateKey(String sshPrivateKey) {
        this.sshPrivateKey = sshPrivateKey;
    }

    public String getSshPrivateKeyPassword() {
        return sshPrivateKeyPassword;
    }

    public void setSshPrivateKeyPassword(String sshPrivateKeyPassword) {
        this.sshPrivateKeyPassword = sshPrivateKeyPassword;
    }

    public String getSshUsername() {
        return sshUsername;
    }

    public void setSshUsername(String sshUsername) {
        this.sshUsername = sshUsername;
    }
    
    /**
     * Shows the text at the end of the screen and scrolls to it. While isExpectFinished is false,
     * the same text also goes into lastExpect, whatever the status.
     */
    public void appendScreen(String text) {
    	screen.append(text);
    	screen.setCaretPosition(screen.getDocument().getLength());
    	if (!isExpectFinished) {
    		lastExpect.append(text);
    	}
    }
    
    /**
     * Removes the last character from the screen and, while recording, from lastCmd. The document
     * and lastCmd must each hold at least one character.
     */
    public void backspace() {
    	int end = screen.getDocument().getLength();
    	screen.replaceRange(null, end - 1, end);
    	screen.setCaretPosition(screen.getDocument().getLength());
    	if (iTerminalStatus == XtermEngine.STATUS_RECORDING) {
    		end = lastCmd.length();
    		lastCmd.deleteCharAt(end - 1);
    	}
    }
    
    /**
     * Also resets isExpectFinished so that output is captured into lastExpect again. The status is
     * forwarded to the engine only once loadEngine has set it.
     */
    public void setTerminalStatus(int iTerminalStatus) {
        this.iTerminalStatus = iTerminalStatus;
        isExpectFinished = false;
        if (iTerminalStatus == XtermEngine.STATUS_RECORDING) {
            recB.setText(REC_STOP);
        }
        else {
            recB.setText(REC_START);
        }
        
        if (engine != null) {
            engine.setEngineStatus(iTerminalStatus);
        }
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * While recording, logs each command at debug level with the last line of the output captured
     * before it. It then logs out of the engine and hides the dialog without clearing the table.
     */
    public void windowClosing(WindowEvent e) {
        if (iTerminalStatus == XtermEngine.STATUS_RECORDING) {
            for (int i = 0; i < recCmdList.size(); i++) {
                StringBuffer sbCmd = recCmdList.get(i);
                StringBuffer sbExpect = recExpectList.get(i);
                
                String cmd = sbCmd.toString();
                // Takes the text after the last newline, or all of it when there is none, because
                // lastIndexOf gives -1 and the substring then starts at 0. Unlike in keyTyped, the
                // result is not trimmed.
                String expect = sbExpect.substring(sbExpect.lastIndexOf("\n") + 1);
                log.debug("Expect: " + expect + " // Command: " + cmd);
            }
        }
        
        engine.logout();
        setVisible(false);
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
		char key = e.getKeyChar();
		engine.write(key);
		e.consume();
		
		if (iTerminalStatus == XtermEngine.STATUS_RECORDING) {
			if (key == '\n') {
				recCmdList.add(lastCmd);
				recExpectList.add(lastExpect);
				// Example: captured "Last login\n$ " has its newline at index 10, so the substring
				// is "$ " and the trimmed expect is "$"; for a first command ls, the row becomes
				// "1", "$", "ls".
				String expect = lastExpect.substring(lastExpect.lastIndexOf("\n") + 1).trim();
				lblExpectCount.setText(recCmdList.size() + "");
                int txCount = recCmdList.size();
				List<String> row = new ArrayList<String>(3);
				row.add(txCount + "");
				row.add(expect);
				row.add(lastCmd.toString());
				expectTM.addRow(row);
				
				// Fresh buffers are needed rather than clearing the old ones, because the old
				// objects are now held by recCmdList and recExpectList.
				lastCmd = new StringBuffer("");
	            lastExpect = new StringBuffer("");
	            isExpectFinished = false;
			}
			else {
				lastCmd.append(key);
				// From the first typed character on, further output is no longer added to
				// lastExpect until the next Enter.
				isExpectFinished = true;
			}
		}
	}
}
