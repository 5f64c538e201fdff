package com.jalrivio.utils.model;

/**
 * Holds only a boolean and has no toString override, so printing shows the default object form.
 */
public class EmailDataObject {
     
	//Data as a return object
	private boolean dataVal;
	
	public EmailDataObject(boolean dataResponse) {
		this.dataVal = dataResponse;

	}
	 
		 
}
