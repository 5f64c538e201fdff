package com.jalrivio.utils.model;

public class StringToBytesDataObject {
     
	//Data as a return object
	private String data;
	private byte[] dataarr;
	
	public StringToBytesDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Only the array reference is stored; data stays null, so toString returns null rather than
	 * the bytes.
	 */
	public StringToBytesDataObject(byte[] dataResponse) {
		this.dataarr = dataResponse;

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
