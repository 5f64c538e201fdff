package com.jalrivio.utils.model;

public class XSLTDataObject {
     
	//Data as a return object
	private String data;
	
	/**
	 * toString returns the stored result unchanged, null included.
	 */
	public XSLTDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	 
	 
	public String toString() {
		 return data;
	}
	
		 
}
