package com.jalrivio.utils.impl;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTUtils {

	/**
	 * Transforms the xml with the xslt stylesheet and returns the result text
	 * @param xml
	 * @param xslt
	 * @return
	 * @throws TransformerException
	 */
	public static String xsltTransform(String xml, String xslt) throws TransformerException {

		StringWriter out = new StringWriter();
		// The stylesheet is compiled anew on each call; a malformed one throws
		// TransformerConfigurationException, a TransformerException.
		TransformerFactory.newInstance()
			.newTransformer(new StreamSource(new StringReader(xslt)))
			.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
		return out.toString();
	}

}
