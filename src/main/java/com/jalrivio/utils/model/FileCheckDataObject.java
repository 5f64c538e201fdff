package com.jalrivio.utils.model;

public class FileCheckDataObject {
     
	//Data as a return object
	private String data;
	private boolean dataVal;
	
	/**
	 * Sets only data; dataVal stays false.
	 */
	public FileCheckDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Keeps the flag and its text, so toString gives true or false.
	 */
	public FileCheckDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;
		this.data = String.valueOf(dataResponse);

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
