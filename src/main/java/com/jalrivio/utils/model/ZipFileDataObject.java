package com.jalrivio.utils.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Same behaviour as FileDataObject: reads the file as plain text, not as a zip archive.
 */
public class ZipFileDataObject {

	// String that stores filename of file opened
	private String filename;

	public ZipFileDataObject(String storedFile) {
		this.filename = storedFile;

	}

	/**
	 * @return : String the first line of a file
	 */
	public String getFileFirstLine() {

		// Returns null if no filename has been set
		if (filename == null || filename.equals("")) {
			return null;
		}

		BufferedReader text = null;
		String firstline;

		// File-not-found and other read errors both return null, like an unset filename.
		try {

			text = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename)));
			// Null here means the file is empty.
			firstline = text.readLine();
		} catch (FileNotFoundException fnf) {
			return null;
		} catch (IOException ioe) {
			// the reader is open here, so it is closed before giving up
			try {
				text.close();
			} catch (IOException closeIoe) {
			}
			return null;
		}

		// A failure on close discards the line already read and returns null.
		try {
			text.close();
			return firstline;
		} catch (IOException ioe) {
			return null;
		}

	}

	/**
	 * Assigns filename to the filename field
	 */
	public void setFilename(String name) {
		filename = name;
	}
}
