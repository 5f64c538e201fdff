package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.JSONUtils;
import com.jalrivio.utils.model.JsonDataObject;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Element;

/*************************************************************
 * JsonXML:
 *		write the xml for this node
 *		convert the input JSON to XML
 *		save the result for future consumers
 *
 * Model node for the JsonXML node.  
 *
 */
public class XMLNode extends TestNode {
	/**
	 * Shared by every instance, so all JSON to XML steps log to one category.
	 */
	protected static Log cat = LogFactory.getLog(XMLNode.class);
	private static final String INPUT_XML = "inputXML";
	private static final String ERROR_NODE = "onError";
	private String inputXML; 
	private String errorNode;

	/**
	 * @return the type as shown in Lisa
	 */
	public String getTypeName() {
		return "JSON to XML Conversion";
	}


	/**
	 * pull out the inputstring and error node from the XML setup file
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		inputXML = XMLUtils.findChildGetItsText(node, INPUT_XML);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);		

		// The input is required at load time; the on-error target may be absent.
		if (StrUtil.isEmpty(inputXML)) 
			throw new TestDefException("No input parameters.", null);
	}

	

	/**
	 * put out XML for the input data and the on-error node.
	 */
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, INPUT_XML, inputXML);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}


	/**
	 * Run the conversion and save the result.
	 */
	public void execute(TestExec ts) throws TestRunException {
		try {			
			// Despite the field name, the resolved text is treated as JSON input for the
			// conversion.
			String pinputXml = ts.parseInState(this.inputXML);
			cat.debug("Input JSON: " + pinputXml);

			// do the run and get the result
			long start = System.currentTimeMillis();
			// The result is the converted XML text, even though the variable is named for JSON.
			String jsonResponse = JSONUtils.convertToXml(pinputXml);
			cat.debug("JSON Response:"+jsonResponse);
			long stop = System.currentTimeMillis();
			// The elapsed time includes the debug log call placed before the stop timestamp.
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));				

			// save the result
			JsonDataObject jdo = new JsonDataObject(jsonResponse);
			ts.setLastResponse(jdo.toString());
			cat.debug("Response:"+jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing JSON conversion", getName(), ioe);
			ts.raiseEvent(17, getName(), msg);
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}
	
	/**
	 * This static helper does not use the node's state. On a parse failure it prints the stack
	 * trace and returns an empty string, so callers cannot tell a failure apart from empty output.
	 */
	public static String convertToJson(String inputXML) {
	      String xmlString = inputXML;
	      String jsonString = "";
	    
	      try {
	        // Convert xml string to JSON
	        JSONObject jsonObject = XML.toJSONObject(xmlString);
	        jsonString = jsonObject.toString();
	       
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      return jsonString;
	   }
	
	public String getInputXML() {
		return inputXML;
	}
	public void setInputXML(String inputXML) {
		this.inputXML = inputXML;
	}
	public String getErrorNode() {
		return errorNode;
	}
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}
	
	public static void main(String[] args) throws IOException {
		String xmldata = StrUtil.encodeString("abcd");
		System.out.println(xmldata);
	}
	
}
