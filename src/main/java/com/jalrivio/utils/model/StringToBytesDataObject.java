package com.jalrivio.utils.model;

public class StringToBytesDataObject {
     
	//Data as a return object
	private String data;
	private byte[] dataarr;
	
	public StringToBytesDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Keeps the array and its text, so toString gives the bytes as Arrays.toString writes them.
	 */
	public StringToBytesDataObject(byte[] dataResponse) {
		this.dataarr = dataResponse;
		this.data = java.util.Arrays.toString(dataResponse);

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
