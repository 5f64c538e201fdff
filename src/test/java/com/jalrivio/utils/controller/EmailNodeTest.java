/*
 * Runs EmailNode against a GreenMail SMTP server started fresh for each test on a free local port.
 * It checks both a sent message with its attachment and the error branch taken when the attachment
 * file is absent.
 */
package com.jalrivio.utils.controller;

import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalrivio.utils.TestSupport.Exec;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EmailNode sends through the SMTP server that mail.smtp.host and mail.smtp.port name. */
class EmailNodeTest {

    @TempDir
    Path dir;

    private GreenMail greenMail;

    @BeforeEach
    void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // GreenMail can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Set after the server starts and cleared after each test, so one test's mail settings
        // never reach the next.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
    }

    @AfterEach
    void stopServer() {
        greenMail.stop();
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    private Exec send(String fileName) throws Exception {
        Exec ts = new Exec();
        // fileLoc is the test's temporary directory, so only files a test writes there can be
        // attached; onError names the node the step moves to on failure.
        load(new EmailNode(), "mail", "<fromAddr>ann@example.com</fromAddr><toAddr>bob@example.com</toAddr>"
            + "<cc>cy@example.com</cc><subject>Report</subject><messageBody>See the file.</messageBody>"
            + "<fileLoc>" + dir + "</fileLoc><fileName>" + fileName + "</fileName><onError>handler</onError>").execute(ts);
        return ts;
    }

    @Test
    void sendsOneMessageWithItsAttachment() throws Exception {
        Files.writeString(dir.resolve("report.txt"), "report content");
        assertEquals("true", send("report.txt").getLastResponse());

        MimeMessage[] received = greenMail.getReceivedMessages();
        // One send to a To and a Cc address arrives as two copies, one per recipient, which the
        // matching message IDs show.
        assertEquals(2, received.length);
        assertEquals(received[0].getMessageID(), received[1].getMessageID());
        MimeMessage message = received[0];
        assertEquals("Report", message.getSubject());
        assertEquals("[bob@example.com]", Arrays.toString(message.getRecipients(Message.RecipientType.TO)));
        assertEquals("[cy@example.com]", Arrays.toString(message.getRecipients(Message.RecipientType.CC)));
        // The first body part is the text and the second the attachment, named after the file and
        // carrying its bytes.
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals("See the file.", GreenMailUtil.getBody(parts.getBodyPart(0)));
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("report content", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
    }

    @Test
    void aMissingAttachmentTakesTheErrorBranch() throws Exception {
        Exec ts = send("missing.txt");
        assertEquals("handler", ts.getNextNode());
        // Event 17 must be among those the step raised, and the server must have received nothing.
        assertTrue(ts.raised(17), ts.events.toString());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
