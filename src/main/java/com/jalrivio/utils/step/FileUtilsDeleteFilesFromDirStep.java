/*
 * Runs as a custom test node that clears a directory. getParameters declares the single input
 * dirPath. executeNodeLogic reads it from the vars map and returns the boolean that
 * FileUtils.deleteAllFilesFromDirectory reports.
 */
package com.jalrivio.utils.step;

import com.itko.lisa.test.CustJavaNodeInterface;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.itko.util.ParameterList;
import com.jalrivio.utils.impl.FileUtils;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

public class FileUtilsDeleteFilesFromDirStep implements CustJavaNodeInterface {
	
	private static final long serialVersionUID = -7605689927235770979L;

	private static final String DIRPATH = "dirPath";
	private static final String DELIMITER = "delimiter";
	
	private static final String PARAM_DELIMITER = "=&";
	
	private static final Log log = LogFactory.getLog( FileUtilsDeleteFilesFromDirStep.class );

	public void initialize(TestCase testCase, Element element)
			throws TestDefException {		
		log.debug("initialize: start");		
	}

	@Override
	public ParameterList getParameters() {
		StringBuffer paramBuffer = new StringBuffer();
		// Yields the text dirPath=&, so dirPath is the only parameter offered.
		paramBuffer.append( DIRPATH ).append( PARAM_DELIMITER );
		
		return new ParameterList(paramBuffer.toString());
	}

	@Override
	public Object executeNodeLogic(TestExec testExec, Map vars)
			throws TestRunException {
		try{
			String dirPath = (String)vars.get(DIRPATH);
			// The primitive result is autoboxed to Boolean as the node's return value. A missing
			// dirPath key reaches this call as null.
			boolean response = FileUtils.deleteAllFilesFromDirectory(dirPath);
			return response;		
		}catch(Exception e){
		   // Any exception, including a failed cast, is logged with its stack trace and rethrown
		   // wrapped in a RuntimeException.
		   log.error(e.getMessage(), e);
		   throw new RuntimeException( e );
		}
	}
}
