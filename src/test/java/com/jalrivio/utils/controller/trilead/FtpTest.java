package com.jalrivio.utils.controller.trilead;

import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.test.TestRunException;
import com.jalrivio.utils.TestSupport.Exec;
import com.jalrivio.utils.controller.FTPTestNode;
import com.jalrivio.utils.controller.amoebacode.ftp.FTPClient;
import com.jalrivio.utils.controller.amoebacode.ftp.IllegalFTPResponseException;
import com.jalrivio.utils.model.FileDataObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTPTestNode and SFTPStep's FTP protocol against an FTP server on 127.0.0.1:21. */
class FtpTest {

    @TempDir
    static Path home;

    private static FtpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        Files.writeString(home.resolve("hello.txt"), "first line\nsecond line\n");
        server = FtpTestServer.start(home);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static FTPTestNode ftpTestNode(String password) throws Exception {
        return load(new FTPTestNode(), "ftp", "<username>tester</username><password>" + password
            + "</password><host>127.0.0.1</host><path>/</path><file>hello.txt</file><onError>fail</onError>");
    }

    private static String sftpStep(Exec ts, String command, String filename, String content) throws Exception {
        SFTPStep step = load(new SFTPStep(), command, "<protocol>FTP</protocol><hostname>127.0.0.1</hostname><port>21</port>"
            + "<username>tester</username><password>c2VjcmV0</password><command>" + command + "</command><path>/</path>"
            + "<filename>" + filename + "</filename><content>" + content + "</content>");
        ts.setCurrentNode(step);
        step.execute(ts);
        return String.valueOf(ts.getLastResponse());
    }

    @Test
    void ftpTestNodeDownloadsTheFile() throws Exception {
        Exec ts = new Exec();
        ftpTestNode("secret").execute(ts);
        assertEquals("first line", ((FileDataObject) ts.getLastResponse()).getFileFirstLine());
    }

    @Test
    void ftpCommandsRunAsASequenceOfSteps() throws Exception {
        Exec ts = new Exec();
        try {
            assertEquals("//new.txt created.", sftpStep(ts, "create", "new.txt", "new content"));
            assertEquals("new content", Files.readString(home.resolve("new.txt")));
            assertTrue(sftpStep(ts, "ls", "", "").contains("< file>new.txt< /file>"));
            assertEquals("new content" + System.lineSeparator(), sftpStep(ts, "read", "new.txt", ""));
            sftpStep(ts, "delete", "new.txt", "");
            assertFalse(Files.exists(home.resolve("new.txt")));
            assertEquals("Connection closed.", sftpStep(ts, "quit", "", ""));
            assertNull(ts.getStateValue(FTPEngine.FTP_CLIENT_PROP));
        } finally {
            new File("new.txt").delete();
        }
    }

    @Test
    void refusalsAndUnexpectedReplies() throws Exception {
        // FTPTestNode: a refused login leaves no file to answer with
        Exec ts = new Exec();
        ftpTestNode("wrong").execute(ts);
        assertNull(((FileDataObject) ts.getLastResponse()).getFileFirstLine());

        // SFTPStep: a refused login and an unknown command end the step
        SFTPStep refused = load(new SFTPStep(), "bad", "<protocol>FTP</protocol><hostname>127.0.0.1</hostname><port>21</port>"
            + "<username>tester</username><password>d3Jvbmc=</password><command>ls</command><path>/</path>");
        assertThrows(TestRunException.class, () -> refused.execute(new Exec()));
        Exec shared = new Exec();
        assertThrows(TestRunException.class, () -> sftpStep(shared, "chmod", "hello.txt", ""));
        sftpStep(shared, "quit", "", "");

        // FTPClient: a reply it did not expect
        FTPClient client = new FTPClient();
        client.openConnection("127.0.0.1", 21);
        client.login("tester", "secret");
        IllegalFTPResponseException e = assertThrows(IllegalFTPResponseException.class, () -> client.changeDirectory("/missing"));
        assertEquals(550, e.getResponseCode());
        assertTrue(e.isActionNotTaken());
        client.closeConnection();
    }
}
