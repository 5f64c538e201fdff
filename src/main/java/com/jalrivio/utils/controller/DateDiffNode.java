package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.DateUtils;
import com.jalrivio.utils.model.DateDiffDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * DateDiffNode
 *
 * Simple node that can get difference of dates.
 *
 */
public class DateDiffNode extends TestNode {

    /**
     * Step that computes DateUtils.dateDiff between two state-expanded date strings and stores the
     * long result in a DateDiffDataObject.
     */
    protected static Log cat = LogFactory.getLog(DateDiffNode.class);

    private static final String FROM_DATE = "fromDate";
    private static final String TO_DATE = "toDate";
    private static final String ERROR_NODE = "onError";

	private String fromDate;
	private String toDate;
	private String errorNode;


	 /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#getTypeName()
    * @return
    */
   public String getTypeName() {
       return "Date Difference";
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
		fromDate = XMLUtils.findChildGetItsText(node, FROM_DATE);
		toDate = XMLUtils.findChildGetItsText(node, TO_DATE);
        errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
        // Both dates are required when the definition loads. A single missing date rejects the
        // step.
        if (StrUtil.isEmpty(fromDate) || StrUtil.isEmpty(toDate)) {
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
        XMLUtils.streamTagAndChild(pw, FROM_DATE, fromDate);
        XMLUtils.streamTagAndChild(pw, TO_DATE, toDate);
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
        	// Both strings are expanded against the test state before parsing, so they may hold
        	// property references.
        	String pFromDate = ts.parseInState(fromDate);
        	cat.debug("FROM date: " + pFromDate);
        	String pToDate = ts.parseInState(toDate);
        	cat.debug("TO date: " + pToDate);

            long start = System.currentTimeMillis();
            // The date format, the unit of the difference and its sign all come from
            // DateUtils.dateDiff. This step passes them on unchanged.
            long dateResponse = DateUtils.dateDiff(pFromDate, pToDate);
            long stop = System.currentTimeMillis();

            // 18: response time event
            ts.raiseEvent(18, getName(), String.valueOf(stop - start));

            DateDiffDataObject jdo = new DateDiffDataObject(dateResponse);
            ts.setLastResponse(jdo.toString());
            cat.debug(jdo.toString());
            ts.saveNodeResponse(getTypeName(), jdo);
        } catch (Exception ioe) {
            String msg = LisaException.exceptionToString(getTypeName(),
                "Error doing date difference", getName(), ioe);
            // 17: error event
            ts.raiseEvent(17, getName(), msg);
            ts.setNextNode(errorNode);
            ts.setLastResponse(msg);
        }

    }

	// Container methods
    /**
	 * Get the fromDate
	 * @return the fromDate
	 */
	public String getFromDate() {
		return fromDate;
	}

	/**
	 * Set the fromDate
	 * @param fromDate the fromDate to set
	 */
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	/**
	 * Get the toDate
	 * @return the toDate
	 */
	public String getToDate() {
		return toDate;
	}

	/**
	 * Set the toDate
	 * @param toDate the toDate to set
	 */
	public void setToDate(String toDate) {
		this.toDate = toDate;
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
