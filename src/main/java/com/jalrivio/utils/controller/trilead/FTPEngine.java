/*
 * Runs FTP commands for a test step and keeps one logged-in FTPClient in the test's state, so
 * later steps reuse the same connection until a quit command removes it. execute resolves the
 * settings through TestExec, then reuses or opens and logs in the client. It changes to the given
 * path and dispatches on the command name to one cmd_ method, whose returned message becomes the
 * step result. Reads and writes pass through a file in the working directory named like the remote
 * file. testConnection opens its own client and closes it in a finally block, leaving the shared
 * one untouched.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.jalrivio.utils.controller.amoebacode.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPEngine {
	
	/**
	 * Uses the same logger category as SCPEngine and SFTPEngine, so FTP errors and debug traces
	 * appear alongside theirs.
	 */
	private static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh");
	/**
	 * Key under which the live FTPClient is stored in test state between steps; execute reads it
	 * first and the quit command sets it back to null.
	 */
	public static final String FTP_CLIENT_PROP = "lisa.ext.ftp.client";
	
	public String testConnection(SFTPStepSettings settings, TestExec ts) throws Exception {
		
		String tsHostname = ts.parseInState(settings.getHostname());
		// A port that is not a number throws NumberFormatException here, before the try, so it
		// reaches the caller unwrapped and no client is created.
		Integer tsPort = Integer.parseInt(ts.parseInState(settings.getPort()));
		String tsUsername = ts.parseInState(settings.getUsername());
		String tsPassword = ts.parseInState(settings.getPassword());
		
		FTPClient ftpClient = null;
		
		String result = "Connection failed.";
				
		try {
			
			if (ftpClient == null) {
				ftpClient = new FTPClient();
				ftpClient.openConnection(tsHostname, tsPort);
				ftpClient.login(tsUsername, tsPassword);
				result = "Connection passed.";
			}
			
		} catch (Exception e) {
			
			log.error(e.getMessage(),e);
			// Any open or login failure becomes a TestRunException carrying the original message,
			// so the step fails instead of returning the result text.
			throw new TestRunException(e.getMessage(), e);
						
		} finally {

			if (ftpClient != null) {
				ftpClient.closeConnection();
			}
		}
		
		return result;
	}
	
	
	public String execute(SFTPStepSettings settings, TestExec ts) throws Exception {
		
		// get parsed values from settings and environment
		String tsHostname = ts.parseInState(settings.getHostname());
		Integer tsPort = Integer.parseInt(ts.parseInState(settings.getPort()));
		String tsUsername = ts.parseInState(settings.getUsername());
		String tsPassword = ts.parseInState(settings.getPassword());
		String path = ts.parseInState(settings.getPath());
		String filename = ts.parseInState(settings.getFilename());
		
		String content = ts.parseInStateControlNesting(settings.getContent(), false);
		String site = ts.parseInState(settings.getSite());
		boolean saveToFile = settings.isSaveToFile();
		String localFilename = ts.parseInState(settings.getDestFile());
		
		// allocate resources
		FTPClient ftpClient = null;
		
		// A client left in state by an earlier step is reused as is, without comparing its host or
		// credentials with this step's settings.
		ftpClient = (FTPClient) ts.getStateValue(FTP_CLIENT_PROP);
		
		try {
			
			if (ftpClient == null) {
				ftpClient = new FTPClient();
				ftpClient.openConnection(tsHostname, tsPort);
				try {
					ftpClient.login(tsUsername, tsPassword);
				} catch (Exception loginE) {
					// a client that cannot log in is not kept, so its connection is closed here
					ftpClient.closeConnection();
					throw loginE;
				}

				// keep the client in test state so the connection stays open between commands
				ts.setStateValue(FTP_CLIENT_PROP, ftpClient);
			}
			
			// The directory is changed before every command, so listing, deleting and the remote
			// paths act within path; with a null path the client stays where the previous step
			// left it.
			if (path != null) {
				ftpClient.changeDirectory(path);
			}
			
			// trace and event
			String msg = "Attempting to " + settings.getCommand() + " path=(" + path + ")" + " file=(" + filename + ")";
			
			log.debug(msg);
			
			if (ts.getCurrentNode() != null) {
				ts.raiseEvent(22, ts.getCurrentNode().getName(), msg);
			}
			
			String command = settings.getCommand();
			
			if (command.equalsIgnoreCase("ls")) {
				msg = cmd_ls(ftpClient, path);
			} else if (command.equalsIgnoreCase("read")) {
				msg = cmd_read(ftpClient, path, filename, saveToFile, localFilename);
			} else if (command.equalsIgnoreCase("overwrite")) {
				msg = cmd_overwrite(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("forcewrite")) {
				msg = cmd_forcewrite(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("create")) {
				msg = cmd_create(ftpClient, path, filename, content);
			} else if (command.equalsIgnoreCase("delete")) {
				msg = cmd_delete(ftpClient, path, filename);
			} else if (command.equalsIgnoreCase("cd")) {
				msg = cmd_cd(ftpClient, path);
			} else if (command.equalsIgnoreCase("site")) {
				msg = cmd_site(ftpClient, site);
			} else if (command.equalsIgnoreCase("quit")) {
				// quit closes the connection and clears the state entry, so the next execute opens
				// and logs in a fresh client.
				msg = cmd_quit(ftpClient);
				ts.setStateValue(FTP_CLIENT_PROP, null);
			} else {
				log.error("Unknown SFTP command: " + command);
				throw new RuntimeException("Unknown SFTP command: " + command);
			}
			
			return msg;
			
		} catch (Exception e) {
			
			// Command failures are logged and rewrapped, but the client stays in test state, so a
			// later step reuses it.
			log.error(e.getMessage(),e);
			throw new TestRunException(e.getMessage(), e);
						
		}
	}

	private String cmd_ls(FTPClient ftpClient, String path) throws Exception {
		
		// build directory list XML document
		StringBuffer sbFiles = new StringBuffer();
		sbFiles.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// Lists the client's current directory, which execute has already set from path, so the
		// path argument is not read here.
		sbFiles.append("<directory path=\"" + ftpClient.getCurrentDirectory() + "\">\n");
	
		String[] names = ftpClient.getNameArray();
		for (int i = 0; i < names.length; i++) {
			sbFiles.append("  <file>" + names[i] + "</file>\n");				
		}

		sbFiles.append("</directory>");	
		
		return sbFiles.toString();
	}

	private String cmd_read(FTPClient ftpClient, String path, String filename,	boolean saveToFile, String localFilename) throws Exception {
		
		// read and return file
		StringBuffer sbFile = new StringBuffer();
		
		// server and local paths
		String serverPath = path + "/" + filename;
		// With saveToFile the download goes to the destination file and is kept; otherwise to a
		// local file named like the remote one in the working directory, deleted after reading.
		String localPath = saveToFile ? localFilename : filename;

		// Downloads from path joined to filename, e.g. path "/out" and filename "a.txt" give
		// "/out/a.txt".
		ftpClient.downloadFile(serverPath, localPath);

		if (saveToFile) {
			return "Local file: " + localFilename + " written.";
		}

		// Read local file
		File resultFile = new File(localPath);
		
    	BufferedReader in = new BufferedReader(new FileReader(resultFile));
		
	    String line = null;

	    // Each line gets the platform line separator appended, so "\r\n" endings become the local
	    // separator and a final separator is added even when the file had none.
	    while ((line = in.readLine()) != null) {
	    	sbFile.append(line);
	    	sbFile.append( System.getProperty("line.separator") );
	    }
	    
	    in.close();

	    resultFile.delete();

		return sbFile.toString();
	}
	
	private String cmd_overwrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		// overwrite, forcewrite and create all upload the same way through commonWrite; only the
		// returned message differs.
		commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " overwritten.";
	}
	
	private String cmd_forcewrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " written.";
	}
	
	private String cmd_create(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		commonWrite(ftpClient, path, filename, content);
		
		return path + "/" + filename + " created.";
	}
	
	private String cmd_delete(FTPClient ftpClient, String path, String filename) throws Exception {
		
		// Only filename is sent, so the file is removed relative to the directory execute changed
		// into; path appears only in the message.
		ftpClient.deleteFile(filename);

		return path + "/" + filename + " deleted.";
	}
	
	private String cmd_cd(FTPClient ftpClient, String path) throws Exception {
		
		ftpClient.changeDirectory(path);

		return "changed to directory: " + path;
	}
	
	private String cmd_site(FTPClient ftpClient, String site) throws Exception {
		
		ftpClient.executeSiteCommand(site);

		return "site argument " + site + " executed";
	}
	
	public String cmd_quit(FTPClient ftpClient) throws Exception {
		
		// Only closes the connection; clearing the test-state entry is left to execute.
		ftpClient.closeConnection();
		
		return "Connection closed.";
	}
		
	// common methods

	private void commonWrite(FTPClient ftpClient, String path, String filename, String content) throws Exception {
		
		// server and local paths
		String serverPath = path + "/" + filename;
		// The local copy goes to the working directory under the bare filename and is not deleted
		// after the upload, so it remains after the step.
		String localPath = filename;

		// write content into local file
		FileWriter out = new FileWriter(localPath);
		// FileWriter encodes with the platform default charset, so non-ASCII content is uploaded
		// in that encoding.
		out.write(content);
		out.flush();
		out.close();

		// upload local file to server
		ftpClient.uploadFile(serverPath, localPath);
	}
}
