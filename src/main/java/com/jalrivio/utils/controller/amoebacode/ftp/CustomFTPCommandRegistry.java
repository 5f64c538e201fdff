package com.jalrivio.utils.controller.amoebacode.ftp;

/**
 * This class holds definitions of WU-FTP command extensions
 */
public abstract class CustomFTPCommandRegistry {

	/** Command to retrieve name-list plus details (aka List-a command) */
	public static final String WU_FTP_NAME_LIST_COMMAND = "nlst -a";

}
