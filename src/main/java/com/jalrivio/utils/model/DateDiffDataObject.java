package com.jalrivio.utils.model;

public class DateDiffDataObject {
     
	//Data as a return object
	private String data;
	private long dataVal;
	
	/**
	 * Only the string form is kept for printing; this constructor leaves dataVal at 0.
	 */
	public DateDiffDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	
	/**
	 * Leaves data null, so toString on an object built from a long returns null.
	 */
	public DateDiffDataObject(long dataResponse) {
		this.dataVal = dataResponse;

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
