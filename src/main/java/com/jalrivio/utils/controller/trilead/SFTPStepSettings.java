/*
 * Holds the settings of one SFTPStep as plain mutable fields, each with a getter and setter and no
 * checks. Every value but saveToFile is kept as the text read from the step's XML and stays null
 * until set.
 */
package com.jalrivio.utils.controller.trilead;

/**
 * The settings of an SFTPStep: where to connect, how to authenticate, and the FTP, SFTP or SCP
 * command to run there.
 */
public class SFTPStepSettings {

	private String hostname;
	/**
	 * Kept as text, not a number; this class never parses it, so a bad port is not caught here.
	 */
	private String port;
	private String username;
	/**
	 * Holds the decoded password: SFTPStep decodes it when reading the XML and encodes it only
	 * when writing, and the same goes for privateKeyPass.
	 */
	private String password;
	private String auth;
	private String privateKey;
	private String privateKeyPass;
	/**
	 * SFTPStep compares this with "SFTP", "SCP" and "FTP", ignoring case, to choose the engine;
	 * any other value fails the step at run time.
	 */
	private String protocol;
	private String command;
	private String path;
	private String filename;
	private String content;
	private String site;
	/**
	 * A primitive, so it is false until set, unlike the String fields, which start null.
	 */
	private boolean saveToFile;
	private String destFile;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPrivateKeyPass() {
		return privateKeyPass;
	}

	public void setPrivateKeyPass(String privateKeyPass) {
		this.privateKeyPass = privateKeyPass;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public boolean isSaveToFile() {
		return saveToFile;
	}

	public void setSaveToFile(boolean saveToFile) {
		this.saveToFile = saveToFile;
	}

	public String getDestFile() {
		return destFile;
	}

	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}
}
