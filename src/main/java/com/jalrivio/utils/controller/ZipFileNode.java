package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.FileUtils;
import com.jalrivio.utils.model.FileCheckDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * This node will allow us to run FileUtils gzip utility method
 */
public class ZipFileNode extends TestNode {

	protected static Log cat = LogFactory.getLog(ZipFileNode.class);

	private static final String DIR_PATH = "dirPath";
	private static final String FILE_NAME = "fileName";
	private static final String ERROR_NODE = "onError";

	/**
	 * The destination directory path; may contain state properties.
	 */
	private String dirPath;
	/**
	 * The name of the file to gzip; may contain state properties.
	 */
	private String fileName;

	/**
	 * The node to jump to on error
	 */
	private String errorNode;

	/**
	 * This node's type name
	 * 
	 * @return the node's type name
	 */
	public String getTypeName() {
		return "File GZIP";
	}

	/**
	 * Parse the node definition from the input. If anything goes wrong, throw
	 * {@link TestDefException}.
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		dirPath = XMLUtils.findChildGetItsText(node, DIR_PATH);
		fileName = XMLUtils.findChildGetItsText(node, FILE_NAME);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);

		// Both the directory and the file name must be non-empty; the error node may be absent.
		if (StrUtil.isEmpty(dirPath) || StrUtil.isEmpty(fileName)) {
			throw new TestDefException("No input parameters.", null);
		}

	}

	/**
	 * Write just the XML needed by this node.
	 */
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, DIR_PATH, dirPath);
		XMLUtils.streamTagAndChild(pw, FILE_NAME, fileName);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}

	/**
	 * Run this node in the picked scenario.
	 * 
	 * @param ts the {@link TestExec} for this test
	 * @exception TestRunException A Lisa exception
	 */
	public void execute(TestExec ts) throws TestRunException {

		try {

			// State properties are expanded at run time, so the stored values stay as written and
			// are re-resolved on each execution.
			String pDirPath = ts.parseInState(dirPath);
			cat.debug("Dest Path: " + pDirPath);
			String pFileName = ts.parseInState(fileName);
			cat.debug("FileName: " + pFileName);
			// The elapsed time in milliseconds is measured around the gzip call only and raised as
			// event 18 with this step's name.
			long start = System.currentTimeMillis();
			boolean dataResponse = FileUtils.gzipFile(pFileName, pDirPath);
			long stop = System.currentTimeMillis();
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));

			// The boolean result from gzipFile is wrapped and saved as the node response, so a
			// false result still ends in the normal path rather than the error branch.
			FileCheckDataObject jdo = new FileCheckDataObject(dataResponse);
			ts.setLastResponse(jdo.toString());
			cat.debug(jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);

		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing date difference", getName(), ioe);
			ts.raiseEvent(17, getName(), msg);
			// If errorNode is null, setNextNode receives null.
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}

	}

	/**
	 * Get the destination directory path
	 * 
	 * @return the path
	 */
	public String getDirPath() {
		return dirPath;
	}

	/**
	 * Set the destination directory path.
	 * 
	 * @param dirPath the new path
	 */
	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * Get the name of the file to gzip
	 * 
	 * @return the name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Set the name of the file to gzip.
	 * 
	 * @param fileName the new name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The {@link #setErrorNode(String)} is where processing will jump to if any
	 * exceptions are thrown when running this node.
	 * 
	 * @return the node name
	 */
	public String getErrorNode() {
		return errorNode;
	}

	/**
	 * Set the node to jump to on exception. To unset, use null.
	 * 
	 * @param errorNode the new onException node name
	 */
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}

}
