package com.jalrivio.utils.impl;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtils {

	/**
	 * Sends one message through the SMTP server named by the mail.smtp.host and mail.smtp.port
	 * system properties, attaching fileLoc/fileName when a file name is given.
	 * @return true once sent
	 * @throws MessagingException when the message cannot be built or sent
	 * @throws IOException when the attachment cannot be read
	 */
	public static boolean sendEmailWithAttachments(String from, String to, String cc, String subject,
			String body, String fileLoc, String fileName) throws MessagingException, IOException {

		// The session takes host and port from the JVM-wide system properties, so a change applies
		// to every later send.
		Session session = Session.getInstance(System.getProperties());
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		// A null to is parsed as "", which gives no TO address at all.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to == null ? "" : to));
		// A blank cc sets no CC header.
		if (cc != null && cc.trim().length() > 0) {
			message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		message.setSubject(subject);
		message.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body == null ? "" : body);
		multipart.addBodyPart(text);
		// A blank fileName sends the text part alone; a null fileLoc resolves fileName against the
		// working directory.
		if (fileName != null && fileName.trim().length() > 0) {
			File file = new File(fileLoc, fileName);
			// Checked before sending, so a missing attachment throws and nothing is sent.
			if (!file.isFile()) {
				throw new IOException("No attachment file " + file);
			}
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(file);
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);

		Transport.send(message);
		// Never false: every failure throws instead.
		return true;
	}

}
