package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.StringUtils;
import com.jalrivio.utils.model.StringToBytesDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/*************************************************************
 * StringToBytes:
 *		write the xml for this node
 *		convert the input string to bytes
 *		save the result for future consumers
 *
 * Model node for the StringToBytes node.  
 *
 */
public class StringToBytesNode extends TestNode {
	/**
	 * Shared by every instance, so all StringToBytes steps log to one category.
	 */
	protected static Log cat = LogFactory.getLog(StringToBytesNode.class);
	private static final String INPUT_DATA = "inputData";
	private static final String ERROR_NODE = "onError";
	private String inputData; 
	private String errorNode;

	/**
	 * @return the type as shown in Lisa
	 */
	public String getTypeName() {
		return "String to Byte array conversion";
	}


	/**
	 * pull out the inputstring and error node from the XML setup file
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		inputData = XMLUtils.findChildGetItsText(node, INPUT_DATA);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);		

		// The input string is required at load time; the on-error target is optional.
		if (StrUtil.isEmpty(inputData)) 
			throw new TestDefException("No input parameters.", null);
	}

	

	/**
	 * put out XML for the input data and the on-error node.
	 */
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, INPUT_DATA, inputData);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}


	/**
	 * Run the conversion and save the result.
	 */
	public void execute(TestExec ts) throws TestRunException {
		try {			
			// Properties in the input are resolved against the current test state before
			// conversion.
			String pInputData = ts.parseInState(this.inputData);
			cat.debug("Input data: " + pInputData);

			// do the run and get the result
			long start = System.currentTimeMillis();
			// The character set is fixed as UTF-8, so the bytes do not depend on the platform
			// default encoding.
			byte[] dataResponse = StringUtils.stringToBytes(pInputData, "UTF-8");
			long stop = System.currentTimeMillis();
			// The elapsed milliseconds cover the conversion call only.
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));				

			// save the result
			StringToBytesDataObject jdo = new StringToBytesDataObject(dataResponse);
			ts.setLastResponse(jdo.toString());
			cat.debug(jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing data compression", getName(), ioe);
			ts.raiseEvent(17, getName(), msg);
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}
	
	public String getInputData() {
		return inputData;
	}
	public void setInputData(String inputData) {
		this.inputData = inputData;
	}
	public String getErrorNode() {
		return errorNode;
	}
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}
	
	
}
