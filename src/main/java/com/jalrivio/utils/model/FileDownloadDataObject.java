/*
 * Carries a text result for return. toString gives the string passed to the first constructor,
 * while the second constructor keeps a boolean.
 */
package com.jalrivio.utils.model;

public class FileDownloadDataObject {
     
	//Data as a return object
	private String data;
	private boolean dataVal;
	
	public FileDownloadDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	public FileDownloadDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
