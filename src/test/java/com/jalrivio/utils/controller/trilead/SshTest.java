package com.jalrivio.utils.controller.trilead;

import static com.jalrivio.utils.TestSupport.element;
import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.test.TestRunException;
import com.jalrivio.utils.TestSupport.Exec;
import com.trilead.ssh2.Connection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** SSHStep and SFTPStep against the in-process SSH server. */
class SshTest {

    private static String connection(String user, String password, String auth) throws Exception {
        return connection("127.0.0.1", SshServer.port(), user, password, auth);
    }

    private static String connection(String host, int port, String user, String password, String auth) {
        return "<hostname>" + host + "</hostname><port>" + port + "</port><username>" + user
            + "</username><password>" + com.itko.util.StrUtil.encodeString(password) + "</password><auth>" + auth + "</auth>";
    }

    private static SSHStep ssh(String name, String auth, String body) throws Exception {
        return load(new SSHStep(), name, connection(SshServer.USER, SshServer.PASS, auth)
            + "<privateKey>" + SshServer.privateKey() + "</privateKey><errorNode>handler</errorNode>" + body);
    }

    private static String run(Exec ts, com.itko.lisa.test.TestNode step) throws Exception {
        ts.setCurrentNode(step);
        if (step instanceof SSHStep) {
            ((SSHStep) step).execute(ts);
        } else {
            ((SFTPStep) step).execute(ts);
        }
        return String.valueOf(ts.getLastResponse());
    }

    private static String sftp(Exec ts, String protocol, String command, String path, String file, String content) throws Exception {
        return run(ts, load(new SFTPStep(), command, connection(SshServer.USER, SshServer.PASS, TrileadConnectionFactory.AUTH_PASSWORD)
            + "<protocol>" + protocol + "</protocol><command>" + command + "</command><path>" + path + "</path><filename>"
            + file + "</filename><content>" + content + "</content>"));
    }

    @Test
    void nonInteractiveCommandAnswersStdoutAndSetsTheState() throws Exception {
        Exec ts = new Exec();
        assertEquals("hi\n", run(ts, ssh("echo", TrileadConnectionFactory.AUTH_PASSWORD, "<command>echo hi</command>")));
        assertEquals("hi\n", ts.getStateValue("lisa.echo.stdout"));
        assertEquals(0, ts.getStateValue("lisa.echo.exitstatus"));
        assertEquals(0, ts.getStateValue("ssh.last.exitstatus"));

        assertEquals("oops\n", run(ts, ssh("failing", TrileadConnectionFactory.AUTH_PASSWORD, "<command>echo oops 1>&amp;2; exit 3</command>")));
        assertEquals(3, ts.getStateValue("lisa.failing.exitstatus"));
        assertEquals("", ts.getStateValue("lisa.failing.stdout"));
    }

    @Test
    void interactiveShellRunsTheCommandAtThePromptAndKeepsItsOwnSession() throws Exception {
        Exec ts = new Exec();
        SSHStep shell = ssh("shell", TrileadConnectionFactory.AUTH_PASSWORD, "<mode>" + SSHStep.INTERACTIVE_MODE
            + "</mode><intExpect># </intExpect><intCommand>echo in-the-shell</intCommand>");
        // an interactive step with no expect text fails, and its session goes with it
        SSHStep broken = ssh("broken", TrileadConnectionFactory.AUTH_PASSWORD, "<mode>" + SSHStep.INTERACTIVE_MODE + "</mode>");
        try {
            String screen = run(ts, shell);
            assertFalse(screen.startsWith("TIMEOUT"), screen);
            assertTrue(screen.contains("in-the-shell"), screen);
            assertEquals("hi\n", run(ts, ssh("exec", TrileadConnectionFactory.AUTH_PASSWORD, "<command>echo hi</command>")));
            assertTrue(run(ts, shell).contains("in-the-shell"));
            run(ts, broken);
            assertEquals("handler", ts.getNextNode());
            screen = run(ts, shell);
            assertTrue(screen.contains("in-the-shell"), screen);
        } finally {
            shell.destroy(ts);
        }
    }

    @Test
    void longOutputIsReadWhileTheCommandRuns() throws Exception {
        Exec ts = new Exec();
        SSHStep step = ssh("long", TrileadConnectionFactory.AUTH_PASSWORD, "<command>yes abc | head -n 1000000</command>");
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertEquals(4000000, run(ts, step).length()));
        assertEquals(0, ts.getStateValue("lisa.long.exitstatus"));
    }

    @Test
    void eachPortAndPasswordHasItsOwnConnectionsAndAesIsTaken() throws Exception {
        String auth = TrileadConnectionFactory.AUTH_PASSWORD;
        // the AES-only server takes OTHER_PASS; the first server takes PASS
        assertEquals("aes\n", run(new Exec(), load(new SSHStep(), "aes", connection("localhost", SshServer.aesPort(),
            SshServer.USER, SshServer.OTHER_PASS, auth) + "<command>echo aes</command>")));
        for (String body : new String[] { connection("localhost", SshServer.aesPort(), SshServer.USER, SshServer.PASS, auth),
            connection("localhost", SshServer.port(), SshServer.USER, SshServer.OTHER_PASS, auth) }) {
            Exec ts = new Exec();
            run(ts, load(new SSHStep(), "refused", body + "<command>echo in</command><errorNode>handler</errorNode>"));
            assertEquals("handler", ts.getNextNode(), body);
        }
    }

    @Test
    void aFullPoolStallsOnlyItsOwnConnections() throws Exception {
        int port = SshServer.port();
        String auth = TrileadConnectionFactory.AUTH_KEYBOARD;
        List<Connection> lent = new ArrayList<Connection>();
        Thread sixth = new Thread(() -> {
            try {
                Connection conn = TrileadConnectionFactory.getConnection("localhost", port, SshServer.USER, SshServer.PASS, auth, null, null);
                TrileadConnectionFactory.cleanupConnection(conn, "localhost", SshServer.USER, auth, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            for (int i = 0; i < 5; i++) {
                lent.add(TrileadConnectionFactory.getConnection("localhost", port, SshServer.USER, SshServer.PASS, auth, null, null));
            }
            sixth.start();
            sixth.join(500);
            assertTrue(sixth.isAlive());
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals("other\n",
                run(new Exec(), ssh("other", TrileadConnectionFactory.AUTH_PASSWORD, "<command>echo other</command>"))));
        } finally {
            for (Connection conn : lent) {
                TrileadConnectionFactory.cleanupConnection(conn, "localhost", SshServer.USER, auth, false);
            }
        }
        sixth.join(5000);
        assertFalse(sixth.isAlive());
    }

    @Test
    void sftpCommandsRunAsASequenceOfSteps() throws Exception {
        Exec ts = new Exec();
        Path root = SshServer.root();
        assertEquals("/work/docs was created.", sftp(ts, "SFTP", "mkdir", "/work/docs", "", ""));
        assertEquals("/work/docs/a.txt created.", sftp(ts, "SFTP", "create", "/work/docs", "a.txt", "first text"));
        Element listing = element(sftp(ts, "SFTP", "ls", "/work/docs", "", ""));
        assertEquals("a.txt", listing.getElementsByTagName("file").item(0).getTextContent());
        assertEquals("first text", sftp(ts, "SFTP", "read", "/work/docs", "a.txt", ""));
        sftp(ts, "SFTP", "overwrite", "/work/docs", "a.txt", "FIRST");
        assertEquals("FIRST", Files.readString(root.resolve("work/docs/a.txt")));
        // a file of several chunks, with characters across their edges where the charset has them
        byte[] bytes = ("a" + "\u00e9".repeat(40000)).getBytes();
        Files.write(root.resolve("work/docs/long.txt"), bytes);
        assertEquals(new String(bytes), sftp(ts, "SFTP", "read", "/work/docs", "long.txt", ""));
        assertEquals("/work/docs/a.txt deleted.", sftp(ts, "SFTP", "delete", "/work/docs", "a.txt", ""));
        assertFalse(Files.exists(root.resolve("work/docs/a.txt")));
    }

    @Test
    void scpPutThenGet(@TempDir Path local) throws Exception {
        Exec ts = new Exec();
        Files.createDirectories(SshServer.root().resolve("scp"));
        assertEquals("/scp/b.txt put.", sftp(ts, "SCP", "put", "/scp", "b.txt", "scp text"));
        assertEquals("scp text", sftp(ts, "SCP", "get", "/scp", "b.txt", ""));

        SFTPStep toFolder = load(new SFTPStep(), "get", connection(SshServer.USER, SshServer.PASS, TrileadConnectionFactory.AUTH_PASSWORD)
            + "<protocol>SCP</protocol><command>get</command><path>/scp</path><filename>b.txt</filename>"
            + "<saveToFile>true</saveToFile><destFile>" + local + "</destFile>");
        run(ts, toFolder);
        assertEquals("scp text", Files.readString(local.resolve("b.txt")));
    }

    @Test
    void allThreeAuthenticationSchemesLogIn() throws Exception {
        for (String auth : TrileadConnectionFactory.AUTH_TYPES) {
            Exec ts = new Exec();
            assertEquals("in\n", run(ts, ssh("auth", auth, "<command>echo in</command>")), auth);
        }
    }

    @Test
    void failuresEndTheStep() throws Exception {
        // a wrong password takes SSHStep's error branch with the failure as its response
        Exec ts = new Exec();
        SSHStep wrong = load(new SSHStep(), "wrong", connection("stranger", "wrong", TrileadConnectionFactory.AUTH_PASSWORD)
            + "<command>echo hi</command><errorNode>handler</errorNode>");
        String response = run(ts, wrong);
        assertEquals("handler", ts.getNextNode());
        assertTrue(response.contains("Authentication failed"), response);

        // SFTPStep: a wrong password, an unknown SFTP command and an unknown SCP command
        SFTPStep refused = load(new SFTPStep(), "refused", connection("stranger", "wrong", TrileadConnectionFactory.AUTH_PASSWORD)
            + "<protocol>SFTP</protocol><command>ls</command><path>/</path>");
        assertThrows(TestRunException.class, () -> run(new Exec(), refused));
        assertThrows(TestRunException.class, () -> sftp(new Exec(), "SFTP", "chmod", "/", "x", ""));
        assertThrows(TestRunException.class, () -> sftp(new Exec(), "SCP", "ls", "/", "x", ""));
    }
}
