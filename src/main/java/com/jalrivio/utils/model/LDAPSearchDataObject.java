package com.jalrivio.utils.model;

public class LDAPSearchDataObject {
     
	//Data as a return object
	private boolean data;
	
	/**
	 * Only a boolean is held; toString gives true or false.
	 */
	public LDAPSearchDataObject(boolean dataResponse) {
		this.data = dataResponse;

	}

	public String toString() {
		 return String.valueOf(data);
	}
	 
		 
}
