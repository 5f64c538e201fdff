package com.jalrivio.utils.model;

/**
 * toString returns the stored JSON text unchanged, null included.
 */
public class JsonDataObject {
     
	//Data as a return object
	private String json;
	
	public JsonDataObject(String jsonResponse) {
		this.json = jsonResponse;

	}
	 
	public String toString() {
		 return json;
	}
	
		 
}
