package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.XSLTUtils;
import com.jalrivio.utils.model.XSLTDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/*************************************************************
 * XSLT:
 *		write the xml for this node
 *		run the XSLT transform
 *		save the result for future consumers
 *
 * Model node for the XSLT node.  
 *
 */
public class XSLTNode extends TestNode {
	/**
	 * Shared by every instance, so all XSLT steps log to one category.
	 */
	protected static Log cat = LogFactory.getLog(XSLTNode.class);
	private static final String XSLT = "xslt";
	private static final String XML = "xml";
	private static final String ERROR_NODE = "onError";
	private String xslt; 
	private String xml;
	private String errorNode;

	/**
	 * @return the type as shown in Lisa
	 */
	public String getTypeName() {
		return "XLST Transform";
	}


	/**
	 * pull out the xslt, xml and error node from the XML setup file
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		xslt = XMLUtils.findChildGetItsText(node, XSLT);
		xml = XMLUtils.findChildGetItsText(node, XML);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);		

		// Both the stylesheet and the input document are required at load time; the on-error
		// target is optional.
		if (StrUtil.isEmpty(xslt) || StrUtil.isEmpty(xml)) 
			throw new TestDefException("No input parameters.", null);
	}

	

	/**
	 * put out XML for the xslt, xml and the on-error node.
	 */
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, XSLT, xslt);
		XMLUtils.streamTagAndChild(pw, XML, xml);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}


	/**
	 * Run the transform and save the result.
	 */
	public void execute(TestExec ts) throws TestRunException {
		try {			
			// Both inputs are resolved against the current test state on each run, stylesheet
			// first.
			String pXslt = ts.parseInState(this.xslt);
			cat.debug("XSLT: " + pXslt);

			String pXml = ts.parseInState(this.xml);
			cat.debug("XML: " + pXml);
			
			// do the run and get the result
			long start = System.currentTimeMillis();
			// The order of arguments is the document first and then the stylesheet, the reverse of
			// the field order.
			String dataResponse = XSLTUtils.xsltTransform(pXml, pXslt);
			long stop = System.currentTimeMillis();
			// The elapsed milliseconds cover the transform only.
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));				

			// save the result
			XSLTDataObject jdo = new XSLTDataObject(dataResponse);
			ts.setLastResponse(jdo.toString());
			cat.debug(jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing xslt transform", getName(), ioe);
			ts.raiseEvent(17, getName(), msg);
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}
	
	public String getXslt() {
		return xslt;
	}


	public void setXslt(String xslt) {
		this.xslt = xslt;
	}


	public String getXml() {
		return xml;
	}


	public void setXml(String xml) {
		this.xml = xml;
	}


	public String getErrorNode() {
		return errorNode;
	}
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}
	
	
}
