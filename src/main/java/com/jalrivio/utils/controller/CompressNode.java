/*
 * A test step that compresses text. initialize reads the input text and an optional error step
 * name from child elements, and writeSubXML writes them back under the same tags. execute expands
 * state references in the input, times DataEncodeDecodeUtils.compressData, wraps the result in a
 * CompressDataObject and stores it as the step response. Any exception is reported and sends the
 * run to the error step instead of being thrown.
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
import com.jalrivio.utils.impl.DataEncodeDecodeUtils;
import com.jalrivio.utils.model.CompressDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * CompressNode
 *
 * Simple node that can compress data.
 *
 */
public class CompressNode extends TestNode {

    /**
     * The logger is static, so all instances share it; it is used only for debug output of the
     * input and result.
     */
    protected static Log cat = LogFactory.getLog(CompressNode.class);

    /**
     * The same tag names are used for reading in initialize and writing in writeSubXML, so a saved
     * step loads back unchanged.
     */
    private static final String INPUT_DATA = "inputData";
    private static final String ERROR_NODE = "onError";

	/**
	 * This is raw text that may hold state references; it is expanded only at execute time, so the
	 * stored value keeps its references.
	 */
	private String inputData;
	/**
	 * This is the name of the step to run next on failure; it is optional and is not checked in
	 * initialize.
	 */
	private String errorNode;


	 /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#getTypeName()
    * @return
    */
   public String getTypeName() {
       return "Binary Data Compression";
   }

   /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#initialize(com.itko.lisa.test.TestCase, org.w3c.dom.Element)
    * @param test
    * @param node
    * @throws TestDefException On missing values
    */
    @SuppressWarnings("static-access")
    public void initialize(TestCase test, Element node) throws TestDefException {
		inputData = XMLUtils.findChildGetItsText(node, INPUT_DATA);
        errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
        // Only the input is required; a missing or empty input rejects the step definition.
        if (StrUtil.isEmpty(inputData)) {
            throw new TestDefException("No input parameters.", null);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.itko.lisa.test.TestNode#writeSubXML(java.io.PrintWriter)
     * @param pw
     */
    public void writeSubXML(PrintWriter pw) {
        XMLUtils.streamTagAndChild(pw, INPUT_DATA, inputData);
        XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.itko.lisa.test.TestNode#execute(com.itko.lisa.test.TestExec)
     * @param ts
     * @throws TestRunException On unhandled problem
     */
    public void execute(TestExec ts) throws TestRunException {

        try {
        	String pInputData = ts.parseInState(inputData);
        	cat.debug("Input data: " + pInputData);

            // The measured time covers only the compressData call, not state parsing or response
            // handling.
            long start = System.currentTimeMillis();
            String encoderResponse = DataEncodeDecodeUtils.compressData(pInputData);
            long stop = System.currentTimeMillis();

            // 18: response time event
            ts.raiseEvent(18, getName(), String.valueOf(stop - start));

            // The object's toString becomes the last response, while the object itself is saved
            // under the type name.
            CompressDataObject jdo = new CompressDataObject(encoderResponse);
            ts.setLastResponse(jdo.toString());
            cat.debug(jdo.toString());
            ts.saveNodeResponse(getTypeName(), jdo);
        } catch (Exception ioe) {
            // Any exception, including one from parseInState, is caught, so execute never lets it
            // propagate.
            String msg = LisaException.exceptionToString(getTypeName(),
                "Error doing data compression", getName(), ioe);
            // 17: error event
            ts.raiseEvent(17, getName(), msg);
            // The next step is redirected to errorNode and the error message replaces the last
            // response.
            ts.setNextNode(errorNode);
            ts.setLastResponse(msg);
        }

    }

	// Container methods
    /**
     * getInputData
     *
     * @return String
     */
    public String getInputData() {
        return inputData;
    }

    /**
     * setInputData
     *
     * @param inputData input
     */
    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    /**
     * getErrorNode
     *
     * @return String
     */
    public String getErrorNode() {
        return errorNode;
    }

    /**
     * setErrorNode
     *
     * @param errorNode node name for errors
     */
    public void setErrorNode(String errorNode) {
        // CompressUtilNodeController calls this when the error target is rewired or renamed.
        this.errorNode = errorNode;
    }

}
