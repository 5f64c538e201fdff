package com.jalrivio.utils.model;

public class RunCommandDataObject {
     
	//Data as a return object
	private String data;
	private boolean dataVal;
	
	public RunCommandDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Keeps the flag and its text, so toString gives true or false.
	 */
	public RunCommandDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;
		this.data = String.valueOf(dataResponse);

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
