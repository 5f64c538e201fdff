/*
 * Drives the SSH and SFTP step editors through their Swing buttons against local test servers, and
 * checks the dialog messages, the step's return value and the XML the editor saves. Each test
 * builds a step from XML with load, opens it with edit, clicks buttons by their label and reads
 * the shown messages back with takeMessages. The terminal tests open the modal terminal on a
 * background thread and poll for its window. They type commands once the screen settles on a
 * prompt, then inspect the SSH steps that the recording adds to the test case. The last test runs
 * the terminal's stream reader directly on canned bytes and on a stream that always fails.
 */
package com.jalrivio.utils.controller.trilead;

import static com.jalrivio.utils.TestSupport.click;
import static com.jalrivio.utils.TestSupport.edit;
import static com.jalrivio.utils.TestSupport.fields;
import static com.jalrivio.utils.TestSupport.find;
import static com.jalrivio.utils.TestSupport.load;
import static com.jalrivio.utils.TestSupport.takeMessages;
import static com.jalrivio.utils.TestSupport.type;
import static com.jalrivio.utils.TestSupport.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.util.StrUtil;
import com.jalrivio.utils.TestSupport.Exec;
import com.jalrivio.utils.controller.trilead.xterm.XtermStreamReader;
import com.jalrivio.utils.controller.trilead.xterm.XtermUI;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SSHStepEditor, SFTPStepEditor and the terminal recorder against the test servers. */
class TrileadEditorsTest {

    @AfterEach
    void closeDialogs() {
        // The returned list is dropped; the call only collects messages a failed or partial test
        // left behind, so they cannot turn up in the next test's exact-list assertions.
        takeMessages();
    }

    /**
     * Builds the connection part of the SSH step XML: loopback host, the test server's current
     * port and user, the password encoded with StrUtil.encodeString, and password authentication.
     */
    private static String connection() throws Exception {
        return "<hostname>127.0.0.1</hostname><port>" + SshServer.port() + "</port><username>" + SshServer.USER
            + "</username><password>" + StrUtil.encodeString(SshServer.PASS) + "</password><auth>"
            + TrileadConnectionFactory.AUTH_PASSWORD + "</auth>";
    }

    @Test
    void sshStepEditorTestsTheConnectionAndTheCommand() throws Exception {
        CustomEditor editor = edit(load(new SSHStep(), "ssh", connection() + "<command>echo from-editor</command>"
            + "<errorNode>fail</errorNode>"), new TestCaseInfo(new Exec()));
        // The editor's controller is the TestNodeInfo that receives the result of commands run
        // from the editor and whose XML reflects what save writes.
        TestNodeInfo ni = (TestNodeInfo) editor.getController();
        click(editor, "Test Connection");
        assertEquals(List.of("Connection Test Passed."), takeMessages());
        click(editor, "Test SSH Command");
        // The echoed text comes back with the shell's trailing newline, so the expected value is
        // "from-editor\n" rather than the bare word.
        assertEquals("from-editor\n", ni.getRet());
        // Index 4 of the editor's text fields is the command field in this form. After save, the
        // new command must appear and the port must be unchanged.
        type(fields(editor).get(4), "echo saved");
        editor.save();
        assertTrue(xml(ni).contains("<command>echo saved</command>"), xml(ni));
        assertTrue(xml(ni).contains("<port>" + SshServer.port() + "</port>"), xml(ni));
    }

    @Test
    void sshStepEditorResolvesThePortAndShowsWhyItCannotConnect() throws Exception {
        Exec ts = new Exec();
        ts.setStateValue("sshPort", SshServer.port());
        // The numeric port is replaced by a {{sshPort}} reference, and the state value set just
        // before lets the editor resolve it. A passing connection test therefore shows the
        // reference was substituted before connecting.
        CustomEditor editor = edit(load(new SSHStep(), "ssh", connection().replaceFirst("<port>\\d+", "<port>{{sshPort}}")
            + "<command>echo hi</command><errorNode>fail</errorNode>"), new TestCaseInfo(ts));
        click(editor, "Test Connection");
        assertEquals(List.of("Connection Test Passed."), takeMessages());
        ((javax.swing.JPasswordField) find(editor, javax.swing.JPasswordField.class).get(0)).setText("wrong");
        click(editor, "Test SSH Command");
        String message = takeMessages().get(0);
        assertTrue(message.contains("Authentication failed"), message);
    }

    @Test
    void sftpStepEditorRunsTheFtpSiteCommand(@TempDir Path home) throws Exception {
        // The FTP test server is started over the temporary home directory, and the finally block
        // stops it even when an assertion fails.
        FtpServer ftp = FtpTestServer.start(home);
        try {
            CustomEditor editor = edit(load(new SFTPStep(), "ftp", "<protocol>FTP</protocol><hostname>127.0.0.1</hostname>"
                + "<port>21</port><username>tester</username><password>" + StrUtil.encodeString("secret") + "</password>"
                + "<command>site</command><path>/</path><site>HELP</site>"), new TestCaseInfo(new Exec()));
            TestNodeInfo ni = (TestNodeInfo) editor.getController();
            click(editor, "Test Connection");
            assertEquals(List.of("Connection passed."), takeMessages());
            click(editor, "Test Command");
            assertEquals(List.of("FTP Command completed successfully"), takeMessages());
            // The dialog only reports success, while the return value holds the server's reply to
            // the SITE command with its HELP argument.
            assertEquals("site argument HELP executed", ni.getRet());
            editor.save();
            assertTrue(xml(ni).contains("<site>HELP</site>"), xml(ni));
        } finally {
            ftp.stop();
        }
    }

    /** Opens the terminal from the editor's button; the terminal is modal, so the click runs on its own thread. */
    private static XtermUI openTerminal(CustomEditor editor, String button) throws Exception {
        // The click blocks for as long as the modal terminal stays open, so it runs on its own
        // thread while this one polls for the window.
        new Thread(() -> click(editor, button)).start();
        XtermUI terminal = null;
        // Checks every 100 ms for at most 50 rounds, about five seconds, for a showing XtermUI. If
        // none appears, null is returned and the caller fails on first use.
        for (int i = 0; i < 50 && terminal == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                // Each showing XtermUI replaces the earlier pick, and windows of any other kind
                // leave it as it was.
                terminal = w instanceof XtermUI && w.isShowing() ? (XtermUI) w : terminal;
            }
        }
        return terminal;
    }

    /** Types each command once the screen rests on a prompt. */
    private static void typeAtPrompt(XtermUI terminal, String... commands) throws Exception {
        JTextArea screen = find(terminal.getContentPane(), JTextArea.class).get(0);
        for (String command : commands) {
            String seen = null;
            // Waits until the screen ends with the "# " prompt and is unchanged across one 100 ms
            // sleep, giving up after 50 rounds. Because seen starts as null, at least one round
            // always runs, and after a timeout the command is typed anyway.
            for (int i = 0; i < 50 && !(screen.getText().endsWith("# ") && screen.getText().equals(seen)); i++) {
                seen = screen.getText();
                Thread.sleep(100);
            }
            // Each character and a closing newline reach the terminal as KEY_TYPED events through
            // its own keyTyped handler, the same path a user's keystrokes take.
            for (char key : (command + "\n").toCharArray()) {
                terminal.keyTyped(new KeyEvent(screen, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
            }
        }
    }

    @Test
    void sftpStepEditorEnablesTheFieldsOfTheProtocol() throws Exception {
        CustomEditor editor = edit(load(new SFTPStep(), "scp", "<protocol>SCP</protocol><hostname>127.0.0.1</hostname>"
            + "<port>22</port><command>get</command><path>/</path>"), new TestCaseInfo(new Exec()));
        JComboBox protocol = null;
        JComboBox sftpCommands = null;
        // The two combos are told apart by their last item: the protocol list ends with FTP and
        // the SFTP command list with quit. Any other combo leaves both picks as they were.
        for (JComboBox combo : find(editor, JComboBox.class)) {
            protocol = "FTP".equals(combo.getItemAt(combo.getItemCount() - 1)) ? combo : protocol;
            sftpCommands = "quit".equals(combo.getItemAt(combo.getItemCount() - 1)) ? combo : sftpCommands;
        }
        // While SCP is selected, no enabled " ... " button may be on the form.
        assertFalse(find(editor, JButton.class).stream().anyMatch(b -> " ... ".equals(b.getText()) && b.isEnabled()));
        protocol.setSelectedItem("FTP");
        assertTrue(sftpCommands.isEnabled());
    }

    @Test
    void terminalRecordsACommandIntoANewSshStep() throws Exception {
        TestCaseInfo tci = new TestCaseInfo(new Exec());
        // The step is in interactive mode, and Launch Terminal opens the recording terminal on its
        // connection.
        XtermUI terminal = openTerminal(edit(load(new SSHStep(), "ssh", connection() + "<mode>" + SSHStep.INTERACTIVE_MODE
            + "</mode><errorNode>fail</errorNode>"), tci), "Launch Terminal");
        // the first prompt may come before the terminal is listening, so a first command makes a fresh one
        typeAtPrompt(terminal, "true", "echo recorded");
        // Stopping the recording and then choosing Add to Test Case and Close hands the recorded
        // steps to the test case info.
        click(terminal.getContentPane(), XtermUI.REC_STOP);
        click(terminal.getContentPane(), "Add to Test Case and Close");

        List<TestNodeInfo> added = tci.getNodeInfos();
        // Three nodes end up in the test case. The one at index 2 holds the recorded echo with "#"
        // as its expected prompt and keeps the connection's port.
        assertEquals(3, added.size());
        SSHStep step = (SSHStep) added.get(2).getAttribute(SSHStepController.SSH_STEP_KEY);
        assertEquals("echo recorded", step.getIntCommand());
        assertEquals("#", step.getIntExpect());
        assertEquals(SSHStep.INTERACTIVE_MODE, step.getMode());
        assertTrue(xml(added.get(2)).contains("<port>" + SshServer.port() + "</port>"), xml(added.get(2)));
        terminal.dispose();
        // The recorded step is then run alone in a new state. destroy is called in finally so it
        // runs even when the assertion fails.
        Exec ts = new Exec();
        try {
            ts.setCurrentNode(step);
            step.execute(ts);
            // String.valueOf turns a null response into the text "null", so the check fails with a
            // message instead of throwing.
            assertTrue(String.valueOf(ts.getLastResponse()).contains("recorded\n"), String.valueOf(ts.getLastResponse()));
        } finally {
            step.destroy(ts);
        }
    }

    @Test
    void terminalCommandButtonOpensATerminalThatCanStartRecording() throws Exception {
        TestCaseInfo tci = new TestCaseInfo(new Exec());
        XtermUI terminal = openTerminal(edit(load(new SSHStep(), "ssh", connection() + "<mode>" + SSHStep.INTERACTIVE_MODE
            + "</mode><errorNode>fail</errorNode>"), tci), "Test Terminal Command");
        // "true" is typed before recording starts, so only "echo later" is captured, and it ends
        // up at index 1.
        typeAtPrompt(terminal, "true");
        click(terminal.getContentPane(), XtermUI.REC_START);
        typeAtPrompt(terminal, "echo later");
        click(terminal.getContentPane(), XtermUI.REC_STOP);
        click(terminal.getContentPane(), "Add to Test Case and Close");
        SSHStep step = (SSHStep) tci.getNodeInfos().get(1).getAttribute(SSHStepController.SSH_STEP_KEY);
        assertEquals("echo later", step.getIntCommand());
        terminal.dispose();
    }

    @Test
    void terminalReaderErasesOneCharacterAndStopsOnABrokenStream() throws Exception {
        // The terminal is built and started without an editor or connection, so the reader can
        // write straight into its screen.
        XtermUI terminal = new XtermUI(null);
        terminal.startEngine(2, null);
        // the shell echoes an erase as backspace, space, backspace
        new XtermStreamReader(new SequenceInputStream(new ByteArrayInputStream("ab".getBytes()),
            new ByteArrayInputStream("\b \b".getBytes())), terminal).run();
        assertEquals("a", find(terminal.getContentPane(), JTextArea.class).get(0).getText());
        terminal.dispose();

        // Every read throws, as a dropped connection would, and no terminal is given. Started as a
        // thread, the reader must end on the exception, which the five-second join and the isAlive
        // check confirm.
        XtermStreamReader broken = new XtermStreamReader(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection dropped");
            }
        }, null);
        broken.start();
        broken.join(5000);
        assertFalse(broken.isAlive());
    }
}
