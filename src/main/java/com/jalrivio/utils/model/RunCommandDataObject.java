package com.jalrivio.utils.model;

public class RunCommandDataObject {
     
	//Data as a return object
	private String data;
	private boolean dataVal;
	
	public RunCommandDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Leaves data null, so toString returns null for objects built this way.
	 */
	public RunCommandDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
