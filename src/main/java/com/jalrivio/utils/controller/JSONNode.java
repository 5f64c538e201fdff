/*
 * Test step that reads an XML string from its definition, converts it to JSON at run time and
 * stores the result as the step response. initialize loads inputXML and the error step name from
 * the step element and rejects an empty input. writeSubXML writes both values back under the same
 * tag names. execute either records a JsonDataObject as the response or, on any exception, sends
 * the run to the error step.
 */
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

public class JSONNode extends TestNode {
	protected static Log cat = LogFactory.getLog(JSONNode.class);
	private static final String INPUT_XML = "inputXML";
	private static final String ERROR_NODE = "onError";
	private String inputXML;
	private String errorNode;

	public String getTypeName(){
		return "XML to JSON Conversion";
	}

	public void initialize(TestCase test, Element node) throws TestDefException {
		inputXML = XMLUtils.findChildGetItsText(node, INPUT_XML);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);

		// The error step may be missing, but the input is required, so a definition without
		// inputXML fails when it loads rather than when it runs.
		if (StrUtil.isEmpty(inputXML)) {
			throw new TestDefException("No input parameters.",null);
		}
	}

	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, INPUT_XML, inputXML);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}


	public void execute(TestExec ts) throws TestRunException {
		try {
			// The stored inputXML is passed through ts.parseInState, and only the result is
			// converted. The field itself is left unchanged, so each run starts from the same
			// template.
			String pinputXml =  ts.parseInState(inputXML);
			cat.debug("Input XML: " + pinputXml);
			long start = System.currentTimeMillis();
			String jsonResponse = JSONUtils.convertToJson(pinputXml);
			cat.debug("JSON Response:" +jsonResponse);

			// The measured time covers the conversion call and the debug log that follows it.
			long stop = System.currentTimeMillis();
			// event 18 carries the conversion time in milliseconds
			ts.raiseEvent(18, getName(),String.valueOf(stop - start));

			JsonDataObject jdo = new JsonDataObject(jsonResponse);

			ts.setLastResponse(jdo.toString());

			cat.debug("Response:" +jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(),
					"Error doing JSON conversion", getName(), ioe);

			// event 17 reports the failure before branching to the error step
			ts.raiseEvent(17, getName(), msg);
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}
	
	/**
	 * Converts with org.json's XML.toJSONObject. If the conversion throws, the stack trace is
	 * printed and an empty string is returned. execute calls JSONUtils.convertToJson, not this
	 * method.
	 */
	public static String convertToJson(String inputXML){
		String xmlString = inputXML;
		String jsonString = "";
		try
		{
			JSONObject jsonObject = XML.toJSONObject(xmlString);
			jsonString = jsonObject.toString();
		}
		catch (Exception e)
		{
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

	public static void main(String args[]) throws IOException{


		String xmldata=StrUtil.encodeString("abcd");

		System.out.println(xmldata);
	}
}
