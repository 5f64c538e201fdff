/*
 * Lets a test step turn a text value into a byte array. getParameters declares the two inputs,
 * data and format. executeNodeLogic reads both from the vars map, passes them to
 * StringUtils.convertStringToBytes and returns the array as the step result.
 */
package com.jalrivio.utils.lisanative;

import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.ParameterList;
import com.jalrivio.utils.impl.StringUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class StringUtilsStringToBytesStep extends TestNode {
	
	private static final long serialVersionUID = -7605689927235770979L;

	private static final String DATA = "data";
	private static final String FORMAT = "format";
	
	private static final String PARAM_DELIMITER = "=&";
	
	private static final Log log = LogFactory.getLog( StringUtilsStringToBytesStep.class );

	public void initialize(TestCase testCase, Element element)
			throws TestDefException {		
		log.debug("initialize: start");		
	}

	@Override
	protected void execute(TestExec testExec) throws TestRunException {
		
	}

	@Override
	public ParameterList getParameters() {
		StringBuffer paramBuffer = new StringBuffer();
		// Builds the text data=&format=&, with the =& separator after each name and no value
		// between them.
		paramBuffer.append( DATA ).append( PARAM_DELIMITER )
		.append( FORMAT ).append( PARAM_DELIMITER );
		
		return new ParameterList(paramBuffer.toString());
	}

	public Object executeNodeLogic(TestExec testExec, Map vars)
			throws TestRunException {
		try{
			// An absent key yields null, which is passed on unchanged. A value that is not a
			// String fails the cast and goes to the catch below.
			String data = (String)vars.get(DATA);
			String format = (String)vars.get(FORMAT);
			StringUtils stringUtils = new StringUtils();
			byte[] byteData = stringUtils.convertStringToBytes(data, format);
			return byteData;		
		}catch(Exception e){
		   // Any failure is logged with its stack trace, then rethrown wrapped in an unchecked
		   // RuntimeException.
		   log.error(e.getMessage(), e);
		   throw new RuntimeException( e );
		}
	}

	@Override
	public String getTypeName() throws Exception {
		return null;
	}

}
