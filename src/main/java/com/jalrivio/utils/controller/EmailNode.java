package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.EmailUtils;
import com.jalrivio.utils.model.EmailDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * EmailNode
 *
 * Simple node that can send email.
 *
 */
public class EmailNode extends TestNode {

    /**
     * Step that sends a mail with an optional attachment through EmailUtils, and stores the
     * boolean send result in an EmailDataObject.
     */
    protected static Log cat = LogFactory.getLog(EmailNode.class);

    private static final String FROM_ADDR = "fromAddr";
    private static final String TO_ADDR = "toAddr";
    private static final String CC = "cc";
    private static final String SUBJECT = "subject";
    private static final String MESSAGE = "messageBody";
    private static final String FILE_LOC = "fileLoc";
    private static final String FILE_NAME = "fileName";
    private static final String ERROR_NODE = "onError";

	private String fromAddr;
	private String toAddr;
	private String cc;
	private String subject;
	private String messageBody;
	private String fileLoc;
	private String fileName;
	private String errorNode;


	 /*
    * (non-Javadoc)
    *
    * @see com.itko.lisa.test.TestNode#getTypeName()
    * @return
    */
   public String getTypeName() {
       return "Send Email With Attachments";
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
		fromAddr = XMLUtils.findChildGetItsText(node, FROM_ADDR);
		toAddr = XMLUtils.findChildGetItsText(node, TO_ADDR);
		cc = XMLUtils.findChildGetItsText(node, CC);
		subject = XMLUtils.findChildGetItsText(node, SUBJECT);
		messageBody = XMLUtils.findChildGetItsText(node, MESSAGE);
		fileLoc = XMLUtils.findChildGetItsText(node, FILE_LOC);
		fileName = XMLUtils.findChildGetItsText(node, FILE_NAME);
        errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
        // Only fromAddr is checked at load. The recipient, cc, subject, body and file fields may
        // be empty or absent, and their handling is left to EmailUtils.
        if (StrUtil.isEmpty(fromAddr)) {
            throw new TestDefException("Missing input parameters.", null);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.itko.lisa.test.TestNode#writeSubXML(java.io.PrintWriter)
     * @param pw
     */
    public void writeSubXML(PrintWriter pw) {
        // The write order matches initialize only by tag name. Each field is read back by its own
        // child element, so the order is not significant.
        XMLUtils.streamTagAndChild(pw, FROM_ADDR, fromAddr);
        XMLUtils.streamTagAndChild(pw, TO_ADDR, toAddr);
        XMLUtils.streamTagAndChild(pw, CC, cc);
        XMLUtils.streamTagAndChild(pw, SUBJECT, subject);
        XMLUtils.streamTagAndChild(pw, MESSAGE, messageBody);
        XMLUtils.streamTagAndChild(pw, FILE_LOC, fileLoc);
        XMLUtils.streamTagAndChild(pw, FILE_NAME, fileName);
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

        // Every field is expanded against the state, so unset optional fields are passed as
        // whatever parseInState returns for null.
        try {
        	String pFrom = ts.parseInState(fromAddr);
        	cat.debug("From: " + pFrom);
        	String pTo = ts.parseInState(toAddr);
        	cat.debug("To: " + pTo);
        	String pCc = ts.parseInState(cc);
        	cat.debug("CC: " + pCc);
        	String pSubject = ts.parseInState(subject);
        	cat.debug("subject: " + pSubject);
        	String pMessage = ts.parseInState(messageBody);
        	// The full body and addresses go to the debug log.
        	cat.debug("message: " + pMessage);
        	String pFileLoc = ts.parseInState(fileLoc);
        	cat.debug("Location: " + pFileLoc);
        	String pFileName = ts.parseInState(fileName);
        	cat.debug("FileName: " + pFileName);

            long start = System.currentTimeMillis();
            // A false result is stored as the response, not treated as an error. Only exceptions
            // route to errorNode.
            boolean emailResponse = EmailUtils.sendEmailWithAttachments(pFrom, pTo, pCc,
            	pSubject, pMessage, pFileLoc, pFileName);
            long stop = System.currentTimeMillis();

            // 18: response time event
            ts.raiseEvent(18, getName(), String.valueOf(stop - start));

            EmailDataObject jdo = new EmailDataObject(emailResponse);
            ts.setLastResponse(jdo.toString());
            cat.debug(jdo.toString());
            ts.saveNodeResponse(getTypeName(), jdo);
        } catch (Exception ioe) {
            String msg = LisaException.exceptionToString(getTypeName(),
                "Error doing email", getName(), ioe);
            // 17: error event
            ts.raiseEvent(17, getName(), msg);
            ts.setNextNode(errorNode);
            ts.setLastResponse(msg);
        }

    }

	// Container methods
    /**
	 * Get the fromAddr
	 * @return the fromAddr
	 */
	public String getFromAddr() {
		return fromAddr;
	}

	/**
	 * Set the fromAddr
	 * @param fromAddr the fromAddr to set
	 */
	public void setFromAddr(String fromAddr) {
		this.fromAddr = fromAddr;
	}

	/**
	 * Get the toAddr
	 * @return the toAddr
	 */
	public String getToAddr() {
		return toAddr;
	}

	/**
	 * Set the toAddr
	 * @param toAddr the toAddr to set
	 */
	public void setToAddr(String toAddr) {
		this.toAddr = toAddr;
	}

	/**
	 * Get the cc
	 * @return the cc
	 */
	public String getCc() {
		return cc;
	}

	/**
	 * Set the cc
	 * @param cc the cc to set
	 */
	public void setCc(String cc) {
		this.cc = cc;
	}

	/**
	 * Get the subject
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Set the subject
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Get the messageBody
	 * @return the messageBody
	 */
	public String getMessageBody() {
		return messageBody;
	}

	/**
	 * Set the messageBody
	 * @param messageBody the messageBody to set
	 */
	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	/**
	 * Get the fileLoc
	 * @return the fileLoc
	 */
	public String getFileLoc() {
		return fileLoc;
	}

	/**
	 * Set the fileLoc
	 * @param fileLoc the fileLoc to set
	 */
	public void setFileLoc(String fileLoc) {
		this.fileLoc = fileLoc;
	}

	/**
	 * Get the fileName
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Set the fileName
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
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
