package com.jalrivio.utils.controller.amoebacode.ftp;

import java.io.IOException;

/**
 * An exception which wraps an FTPServerResponse.
 */
public class IllegalFTPResponseException extends IOException {

	private static final long serialVersionUID = 4543775432929885969L;

	/** The FTP server response for this exception */
	private FTPServerResponse response;

	/**
	 * Construct a new exception around the FTP server response
	 */
	protected IllegalFTPResponseException(FTPServerResponse response) {

		super(response.getFullResponse());
		this.response = response;

	}

	/**
	 * Retrieve the overall response code of the response. This method should not
	 * be used, it is discouraged to parse the response code directly, please check
	 * using one of the provided methods instead
	 */
	public int getResponseCode() {
		return response.getResponseCode();
	}

	/**
	 * Retrieve the response message after the response code of this server
	 * response. This method should not be used, it is discouraged to parse the
	 * response message directly, please check using one of the provided methods
	 * instead.
	 * 
	 * @return The response message
	 */
	public String getResponseMessage() {
		return response.getResponseMessage();
	}

	/**
	 * Retrieve true if the given FTP exception is raised because the target
	 * directory already exists
	 */
	public boolean isDirectoryExistsError() {
		return response.isDirectoryExistsError();
	}

	/**
	 * Retrieve a flag indicating whether an FTP action was not taken because of an
	 * error on the server side
	 * 
	 * @return True if the action was not taken, False otherwise
	 */
	public boolean isActionNotTaken() {
		return response.isActionNotTaken();
	}

}
