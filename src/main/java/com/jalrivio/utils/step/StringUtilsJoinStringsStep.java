/*
 * Runs as a custom test node that combines delimited text. getParameters declares data and
 * delimiter. executeNodeLogic reads both from the vars map, passes them to
 * StringUtils.joinDelimitedStrings and returns the string it gives back.
 */
package com.jalrivio.utils.step;

import com.itko.lisa.test.CustJavaNodeInterface;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.itko.util.ParameterList;
import com.jalrivio.utils.impl.StringUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class StringUtilsJoinStringsStep implements CustJavaNodeInterface {
	
	private static final long serialVersionUID = -7605689927235770979L;

	private static final String DATA = "data";
	private static final String DELIMITER = "delimiter";
	
	private static final String PARAM_DELIMITER = "=&";
	
	private static final Log log = LogFactory.getLog( StringUtilsJoinStringsStep.class );

	public void initialize(TestCase testCase, Element element)
			throws TestDefException {		
		log.debug("initialize: start");		
	}
	
	@Override
	public ParameterList getParameters() {
		StringBuffer paramBuffer = new StringBuffer();
		// Gives data=&delimiter=&, with one =& separator after each name.
		paramBuffer.append( DATA ).append( PARAM_DELIMITER )
		.append( DELIMITER ).append( PARAM_DELIMITER );
		
		return new ParameterList(paramBuffer.toString());
	}

	@Override
	public Object executeNodeLogic(TestExec testExec, Map vars)
			throws TestRunException {
		try{
			String data = (String)vars.get(DATA);
			// Absent keys come back as null and are passed on as they are. A non-String value
			// fails the cast and lands in the catch.
			String delimiter = (String)vars.get(DELIMITER);
			StringUtils stringUtils = new StringUtils();
			String response = stringUtils.joinDelimitedStrings(data, delimiter);
			return response;		
		}catch(Exception e){
		   // Failures are logged with their stack trace and rethrown as an unchecked
		   // RuntimeException wrapping the cause.
		   log.error(e.getMessage(), e);
		   throw new RuntimeException( e );
		}
	}
}
