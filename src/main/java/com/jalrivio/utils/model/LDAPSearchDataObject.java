package com.jalrivio.utils.model;

public class LDAPSearchDataObject {
     
	//Data as a return object
	private boolean data;
	
	/**
	 * Only a boolean is held and there is no toString override.
	 */
	public LDAPSearchDataObject(boolean dataResponse) {
		this.data = dataResponse;

	}
	 
		 
}
