package com.jalrivio.utils.model;

public class XmlDataObject {
     
	//Data as a return object
	private String json;
	
	/**
	 * The field is named json but holds whatever text is passed; toString returns it unchanged.
	 */
	public XmlDataObject(String jsonResponse) {
		this.json = jsonResponse;

	}
	 
	public String toString() {
		 return json;
	}
	
		 
}
