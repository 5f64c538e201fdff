package com.jalrivio.utils.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class DataEncodeDecodeUtils {

	/**
	 * gzips the UTF-8 bytes of the data and returns them as Base64 text
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static String compressData(String data) throws IOException {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer, so the bytes are read only after the try
		// ends.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(data.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * reverses compressData; text that is not Base64 gzip data throws
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static String decompressData(String data) throws IOException {

		// Surrounding whitespace is trimmed, but a line break inside the text makes the Base64
		// decoder throw IllegalArgumentException, not IOException.
		byte[] compressed = Base64.getDecoder().decode(data.trim());
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

}
