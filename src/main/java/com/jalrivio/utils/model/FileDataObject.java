package com.jalrivio.utils.model;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads nothing when constructed; the file is opened only when getFileFirstLine runs.
 */
public class FileDataObject {

	// String that stores filename of file opened
	private String filename;

	public FileDataObject(String storedFile) {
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

		// A missing file or a read failure both yield null, the same result as an unset filename,
		// so callers cannot tell these cases apart.
		try {

			text = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename)));
			// Returns null for an empty file, since readLine gives null at end of stream; the
			// platform default charset decodes the bytes.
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

		// The reader is closed only after a successful read; if the close itself fails the line
		// already read is discarded and null returned.
		try {
			text.close();
			return firstline;
		} catch (IOException ioe) {
			return null;
		}

	}

	/**
	 * @return : String the name of the file
	 */
	public String toString() {
		return filename;
	}

	/**
	 * Assigns filename to the filename field
	 */
	public void setFilename(String name) {
		filename = name;
	}
}
