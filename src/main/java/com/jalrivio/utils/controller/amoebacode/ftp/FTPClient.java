package com.jalrivio.utils.controller.amoebacode.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client of the FTP steps. The protocol is handed to commons-net; every reply that is not the
 * one expected throws IllegalFTPResponseException around the server's response.
 */
public class FTPClient {

	/**
	 * Every command goes through this one commons-net client, so its last reply code and text are
	 * what check reports.
	 */
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private final boolean passive;

	public FTPClient() {
		this(false);
	}

	/**
	 * @param passive true to open data connections in passive mode
	 */
	public FTPClient(boolean passive) {
		this.passive = passive;
	}

	public void openConnection(String host) throws IOException {
		openConnection(host, ftp.getDefaultPort());
	}

	public void openConnection(String host, int port) throws IOException {
		ftp.connect(host, port);
		// connect returns even when the greeting refuses the session, so the greeting's reply code
		// decides.
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
	}

	public void login(String username, String password) throws IOException {
		check(ftp.login(username, password));
		// Uploads use the file type set last: binary after login, or whatever the last
		// downloadFile chose.
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
		// Passive mode is a local setting that applies to every data connection opened after this
		// call.
		if (passive) {
			ftp.enterLocalPassiveMode();
		}
	}

	public void loginAnonymous() throws IOException {
		login("anonymous", "anonymous@");
	}

	public void changeDirectory(String path) throws IOException {
		check(ftp.changeWorkingDirectory(path));
	}

	public void parentDirectory() throws IOException {
		check(ftp.changeToParentDirectory());
	}

	public String getCurrentDirectory() throws IOException {
		String dir = ftp.printWorkingDirectory();
		check(dir != null);
		return dir;
	}

	/** The names in the current directory */
	public String[] getNameArray() throws IOException {
		String[] names = ftp.listNames();
		check(names != null);
		return names;
	}

	public void downloadFile(String serverPath, String localPath) throws IOException {
		downloadFile(serverPath, localPath, true);
	}

	/**
	 * @param binary false to transfer as ASCII text
	 */
	public void downloadFile(String serverPath, String localPath, boolean binary) throws IOException {
		check(ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
		boolean retrieved;
		// FileOutputStream creates or truncates the local file before the server answers.
		try (OutputStream out = new FileOutputStream(localPath)) {
			retrieved = ftp.retrieveFile(serverPath, out);
		}
		// The stream is already closed here, so the delete can succeed on systems that keep open
		// files.
		if (!retrieved) {
			// a refused transfer leaves no empty local file behind
			new File(localPath).delete();
		}
		check(retrieved);
	}

	public void uploadFile(String serverPath, String localPath) throws IOException {
		try (InputStream in = new FileInputStream(localPath)) {
			check(ftp.storeFile(serverPath, in));
		}
	}

	public void deleteFile(String serverPath) throws IOException {
		check(ftp.deleteFile(serverPath));
	}

	public void executeSiteCommand(String argument) throws IOException {
		check(ftp.sendSiteCommand(argument));
	}

	public void closeConnection() throws IOException {
		// Does nothing when never connected; disconnect runs even when logout throws.
		if (ftp.isConnected()) {
			try {
				ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	/** Throws the server's last reply when the command did not get the reply it expects */
	private void check(boolean expected) throws IllegalFTPResponseException {
		if (!expected) {
			// the reply text starts with its code and a separator, as in "550 No such directory"
			String reply = ftp.getReplyString();
			// A reply of four characters or fewer is kept whole; null stays null and
			// FTPServerResponse turns it into "".
			String message = reply != null && reply.length() > 4 ? reply.substring(4) : reply;
			throw new IllegalFTPResponseException(new FTPServerResponse(ftp.getReplyCode(), message));
		}
	}
}
