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

/**
 * Step that reads the state-expanded input text and passes its bytes through
 * StringUtils.byteToString with UTF-8. The result is stored as a StringToBytesDataObject.
 */
public class ByteToStringNode extends TestNode {

    protected static Log cat = LogFactory.getLog(ByteToStringNode.class);

    private static final String INPUT_DATA = "inputData";
    private static final String ERROR_NODE = "onError";

	private String inputData;
	private String errorNode;


	 /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#getTypeName()
    * @return
    */
   public String getTypeName() {
       return "String to Byte array conversion";
   }

   /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#initialize(com.itko.lisa.test.TestCase, org.w3c.dom.Element)
    * @param test
    * @param node
    * @throws TestDefException On missing values
    */
    public void initialize(TestCase test, Element node) throws TestDefException {
		// Only inputData is required. onError may be absent, and then failures route to a null
		// next node.
		inputData = XMLUtils.findChildGetItsText(node, INPUT_DATA);
        errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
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
        	// The text is encoded and decoded with "UTF-8", so the result does not depend on the
        	// platform default charset.
        	String pInputData = ts.parseInState(inputData);
        	cat.debug("Input data: " + pInputData);

            // The measured time covers only the conversion, not state parsing or response storage.
            long start = System.currentTimeMillis();
            String dataResponse = StringUtils.byteToString(pInputData.getBytes("UTF-8"), "UTF-8");
            long stop = System.currentTimeMillis();

            // 18: response time event
            ts.raiseEvent(18, getName(), String.valueOf(stop - start));

            StringToBytesDataObject jdo = new StringToBytesDataObject(dataResponse);
            ts.setLastResponse(jdo.toString());
            cat.debug(jdo.toString());
            ts.saveNodeResponse(getTypeName(), jdo);
        } catch (Exception ioe) {
            String msg = LisaException.exceptionToString(getTypeName(),
                "Error doing data compression", getName(), ioe);
            // 17: error event
            ts.raiseEvent(17, getName(), msg);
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
        this.errorNode = errorNode;
    }

}
