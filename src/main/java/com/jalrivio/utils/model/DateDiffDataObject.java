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
	 * Keeps the number and its text, so toString gives the number.
	 */
	public DateDiffDataObject(long dataResponse) {
		this.dataVal = dataResponse;
		this.data = String.valueOf(dataResponse);

	}
	 
	public String toString() {
		 return data;
	}
	
		 
}
