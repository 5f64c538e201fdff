package com.jalrivio.utils.controller.amoebacode.ftp;

/**
 * One reply of an FTP server: its three-digit code and the text after it.
 */
public class FTPServerResponse {

	/** The reply codes of an action not taken (file unavailable, no room, bad name) */
	private static final int[] ACTION_NOT_TAKEN = { 450, 452, 550, 552, 553 };

	private final int responseCode;
	private final String responseMessage;

	public FTPServerResponse(int responseCode, String responseMessage) {
		this.responseCode = responseCode;
		// Null becomes "" and the text is trimmed, so the checks below never meet null or a
		// trailing line break.
		this.responseMessage = responseMessage == null ? "" : responseMessage.trim();
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	/** The reply as the server sent it: code and message */
	public String getFullResponse() {
		return responseCode + " " + responseMessage;
	}

	/** True for a refused mkdir whose target already exists */
	public boolean isDirectoryExistsError() {
		// 521 alone is enough; 550 counts only when the text contains "exist" in any case, as in
		// "550 Directory already exists".
		return responseCode == 521 || (responseCode == 550 && responseMessage.toLowerCase().contains("exist"));
	}

	public boolean isActionNotTaken() {
		for (int code : ACTION_NOT_TAKEN) {
			if (code == responseCode) {
				return true;
			}
		}
		return false;
	}
}
