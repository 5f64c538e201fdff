package com.jalrivio.utils.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

	/**
	 * true when the file exists in the directory
	 */
	public static boolean checkForFile(String fileName, String dirPath) {

		// false for a directory of that name as well as for no file.
		return new File(dirPath, fileName).isFile();
	}

	/**
	 * gzips dirPath/fileName into dirPath/fileName.gz; true when written
	 * @throws IOException when the source cannot be read
	 */
	public static boolean gzipFile(String fileName, String dirPath) throws IOException {

		File source = new File(dirPath, fileName);
		// An existing .gz file of that name is overwritten.
		File target = new File(dirPath, fileName + ".gz");
		try (InputStream in = new FileInputStream(source);
				GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(target))) {
			in.transferTo(out);
		}
		// Both streams are closed by now, so the gzip trailer is already on disk.
		return target.isFile();
	}

	/**
	 * saves the body of the url as dirPath/<last path segment> and returns that path
	 * @throws IOException when the url cannot be read
	 */
	public static String fileDownload(String url, String dirPath) throws IOException {

		URL source = new URL(url);
		// Only the URL path counts, so a path /a/b/report.csv with a query saves report.csv.
		String name = new File(source.getPath()).getName();
		File target = new File(dirPath, name);
		try (InputStream in = source.openStream()) {
			// An existing file of that name is replaced.
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return target.getPath();
	}

	/**
	 * deletes the files in the directory; true when all of them went
	 */
	public static boolean deleteAllFilesFromDirectory(String dirPath) {

		File[] files = new File(dirPath).listFiles();
		// listFiles gives null when dirPath is not a readable directory.
		if (files == null) {
			return false;
		}
		boolean allDeleted = true;
		for (File file : files) {
			// Subdirectories and their contents are left alone and do not count as failures.
			if (file.isFile() && !file.delete()) {
				allDeleted = false;
			}
		}
		return allDeleted;
	}

}
