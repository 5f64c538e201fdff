package com.jalrivio.utils.model;

/**
 * Wraps a result string so it prints as that string; toString returns null when built with null.
 */
public class CompressDataObject {
     
	//Data as a return object
	private String data;
	
	public CompressDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	 
	 
	public String toString() {
		 return data;
	}
	
		 
}
