package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.SearchLDAP;
import com.jalrivio.utils.model.LDAPSearchDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/*************************************************************
 * SearchLDAP:
 *		write the xml for this node
 *		run the LDAP search
 *		save the result for future consumers
 *
 * Model node for the Search LDAP node.  
 *
 */
public class SearchLDAPNode extends TestNode {
	/**
	 * Shared by every instance, so all Search LDAP steps log to one category.
	 */
	protected static Log cat = LogFactory.getLog(SearchLDAPNode.class);
	private static final String INPUT_DATA = "inputData";
	private static final String ERROR_NODE = "onError";
	private String inputData; 
	private String errorNode;

	/**
	 * @return the type as shown in Lisa
	 */
	public String getTypeName() {
		return "Edir Search";
	}


	/**
	 * pull out the inputstring and error node from the XML setup file
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		inputData = XMLUtils.findChildGetItsText(node, INPUT_DATA);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);		

		// The input is required at load time; the on-error target may be absent.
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
	 * Run the search and save the result.
	 */
	public void execute(TestExec ts) throws TestRunException {
		try {			
			// The stored input can hold properties, which are resolved against the current test
			// state on each run.
			String pInputData = ts.parseInState(this.inputData);
			cat.debug("Username: " + pInputData);

			// do the run and get the result
			long start = System.currentTimeMillis();
			
			// A new searcher is made for every run, so no search state carries over between runs.
			SearchLDAP ldap = new SearchLDAP();
			boolean encoderResponse = ldap.searchLDAP(pInputData);
			
			long stop = System.currentTimeMillis();
			// The elapsed milliseconds cover creating the searcher and the search itself.
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));				

			// save the result
			LDAPSearchDataObject jdo = new LDAPSearchDataObject(encoderResponse);
			ts.setLastResponse(jdo.toString());
			cat.debug(jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing ldap search", getName(), ioe);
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
