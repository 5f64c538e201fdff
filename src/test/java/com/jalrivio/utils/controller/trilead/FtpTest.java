package com.jalrivio.utils.controller.trilead;

import static com.jalrivio.utils.TestSupport.element;
import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.test.Environment;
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
import org.w3c.dom.Element;

/** FTPTestNode and SFTPStep's FTP protocol against an FTP server on 127.0.0.1:21. */
class FtpTest {

    @TempDir
    static Path home;

    private static FtpServer server;

    @BeforeAll
    static void startServer() throws Exception {
        Files.writeString(home.resolve("hello.txt"), "first line\nsecond line\n");
        Files.createDirectory(home.resolve("docs"));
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

    private static String sftpStep(Exec ts, String command, String path, String filename, String tags) throws Exception {
        SFTPStep step = load(new SFTPStep(), command, "<protocol>FTP</protocol><hostname>127.0.0.1</hostname><port>21</port>"
            + "<username>tester</username><password>c2VjcmV0</password><command>" + command + "</command><path>" + path
            + "</path><filename>" + filename + "</filename>" + tags);
        ts.setCurrentNode(step);
        step.execute(ts);
        return String.valueOf(ts.getLastResponse());
    }

    @Test
    void ftpTestNodeDownloadsTheFile() throws Exception {
        Exec ts = new Exec();
        ftpTestNode("secret").execute(ts);
        assertEquals("first line", ((FileDataObject) ts.getLastResponse()).getFileFirstLine());
        assertEquals(Environment.getTempDir() + "/hello.txt", ts.getLastResponse().toString());
    }

    @Test
    void ftpCommandsRunAsASequenceOfSteps(@TempDir Path local) throws Exception {
        Exec ts = new Exec();
        Path saved = local.resolve("saved.txt");
        try {
            assertEquals("/docs/new.txt created.", sftpStep(ts, "create", "/docs", "new.txt", "<content>new content</content>"));
            assertEquals("new content", Files.readString(home.resolve("docs/new.txt")));
            Element listing = element(sftpStep(ts, "ls", "/docs", "", ""));
            assertEquals("new.txt", listing.getElementsByTagName("file").item(0).getTextContent());
            assertEquals("new content" + System.lineSeparator(), sftpStep(ts, "read", "/docs", "new.txt", ""));
            assertEquals("Local file: " + saved + " written.", sftpStep(ts, "read", "/docs", "new.txt",
                "<saveToFile>true</saveToFile><destFile>" + saved + "</destFile>"));
            assertEquals("new content", Files.readString(saved));
            sftpStep(ts, "delete", "/docs", "new.txt", "");
            assertFalse(Files.exists(home.resolve("docs/new.txt")));
            assertEquals("Connection closed.", sftpStep(ts, "quit", "", "", ""));
            assertNull(ts.getStateValue(FTPEngine.FTP_CLIENT_PROP));
        } finally {
            new File("new.txt").delete();
        }
    }

    @Test
    void refusalsAndUnexpectedReplies() throws Exception {
        // FTPTestNode: a refused login takes the onError branch
        Exec ts = new Exec();
        ftpTestNode("wrong").execute(ts);
        assertEquals("fail", ts.getNextNode());
        assertTrue(ts.raised(20));

        // SFTPStep: a refused login and an unknown command end the step
        SFTPStep refused = load(new SFTPStep(), "bad", "<protocol>FTP</protocol><hostname>127.0.0.1</hostname><port>21</port>"
            + "<username>tester</username><password>d3Jvbmc=</password><command>ls</command><path>/</path>");
        assertThrows(TestRunException.class, () -> refused.execute(new Exec()));
        Exec shared = new Exec();
        assertThrows(TestRunException.class, () -> sftpStep(shared, "chmod", "/", "hello.txt", ""));
        sftpStep(shared, "quit", "", "", "");

        // FTPClient: a reply it did not expect
        FTPClient client = new FTPClient();
        client.openConnection("127.0.0.1", 21);
        client.login("tester", "secret");
        IllegalFTPResponseException e = assertThrows(IllegalFTPResponseException.class, () -> client.changeDirectory("/missing"));
        assertEquals(550, e.getResponseCode());
        assertTrue(e.isActionNotTaken());
        // a refused download leaves no local file
        File missing = new File(home.toFile(), "missing.local");
        assertThrows(IllegalFTPResponseException.class, () -> client.downloadFile("missing.txt", missing.getPath()));
        assertFalse(missing.exists());
        client.closeConnection();
    }
}
