package com.jalrivio.utils.model;

/**
 * Holds only a boolean; toString gives true or false.
 */
public class EmailDataObject {
     
	//Data as a return object
	private boolean dataVal;
	
	public EmailDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;

	}

	public String toString() {
		 return String.valueOf(dataVal);
	}
	 
		 
}
