package com.jalrivio.utils.model;

/**
 * toString returns exactly the wrapped string, null included.
 */
public class EncoderDataObject {
     
	//Data as a return object
	private String data;
	
	public EncoderDataObject(String dataResponse) {
		this.data = dataResponse;

	}
	 
	 
	public String toString() {
		 return data;
	}
	
		 
}
