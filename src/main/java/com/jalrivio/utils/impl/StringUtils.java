package com.jalrivio.utils.impl;

import com.itko.util.XMLUtils;

import java.io.IOException;
import java.util.StringTokenizer;

public class StringUtils {
	
	
	/**
	 * this method returns bytes
	 * @param data
	 * @param format
	 * @return
	 * @throws IOException
	 */
	public static byte[] stringToBytes(String data, String format) throws IOException{

		// Throws UnsupportedEncodingException, an IOException, for an unknown charset name; a null
		// data throws NullPointerException.
		byte[] output 	= (	data.getBytes(format));  
		return output;
	}

	/**
	 * This method returns bytes
	 * @param data
	 * @param format
	 * @return
	 * @throws IOException
	 */
	public byte[] convertStringToBytes(String data, String format) throws IOException{

		byte[] output 	= (	data.getBytes(format));  
		return output;
	}
	

	/**
	 * This method converts bytes into a string
	 * @param data
	 * @param format
	 * @return
	 * @throws IOException
	 */
	public static String byteToString(byte[] data, String format) throws IOException{

		// A null format decodes with the platform default charset, so results can differ between
		// machines.
		String output 	= (format == null ? new String(data) : new String(data, format));  
		return output;
	}
	
	/**
	 * This methods receives n number of 
	 * field delimited strings and combines into 
	 * single string
	 * 
	 * @param message
	 * @param delimiter
	 * @return
	 */
	public String joinDelimitedStrings(String message, String delimiter) {

		StringBuilder dataFormatted = new StringBuilder();
		StringTokenizer st = new StringTokenizer(message, delimiter);
		while (st.hasMoreTokens()) {
			dataFormatted.append(st.nextToken());
		}
		return dataFormatted.toString();

	}
	
	
	public static void main (String[] args) throws IOException {
		
		byte[] byteData = StringUtils.stringToBytes("MyData","UTF-8");
		// Prints the array reference, not its contents.
		System.out.println("ByteData:"+byteData);
		String strData = StringUtils.byteToString(byteData,"UTF-8");
		System.out.println("StringData:"+strData);
		
		String xmldata = XMLUtils.encodeString("abcd");
		System.out.println(xmldata);
	}

}
