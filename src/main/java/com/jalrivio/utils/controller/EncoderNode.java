/*
 * Runtime test step that decompresses a configured input string and publishes the result.
 * initialize reads the inputData and onError tags from the step XML, and writeSubXML writes the
 * same two tags back, so the two methods must stay in step. execute substitutes state into
 * inputData, passes it to DataEncodeDecodeUtils.decompressData, times the call and wraps the
 * output in an EncoderDataObject. That object becomes both the last response and the saved node
 * response, while any exception sends the run to errorNode instead.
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
import com.jalrivio.utils.model.EncoderDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Decompresses the input data 
 */
public class EncoderNode extends TestNode
{
   protected static Log cat = LogFactory.getLog(EncoderNode.class);
   
   private static final String INPUT_DATA = "inputData";
   private static final String ERROR_NODE = "onError";

   private String inputData;
   private String errorNode;
   
   /**
    * @see com.itko.lisa.test.TestNode#getTypeName()
    */
   public String getTypeName()
   {
      return "Binary Data Decompression";
   }

   /**
    * @see com.itko.lisa.test.TestNode#initialize(com.itko.lisa.test.TestCase, org.w3c.dom.Element)
    */
   public void initialize(TestCase test, Element node) throws TestDefException
   {
      inputData = XMLUtils.findChildGetItsText(node, INPUT_DATA);
      errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
      // Only inputData is required; a missing onError tag leaves errorNode null without failing
      // the load.
      if (StrUtil.isEmpty(inputData))
      {
         throw new TestDefException("No input parameters.", null);
      }
        
   }
   /**
    * @see com.itko.lisa.test.TestNode#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      XMLUtils.streamTagAndChild(pw, INPUT_DATA, inputData);
      XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
   }

   /**
    * @see com.itko.lisa.test.TestNode#execute(com.itko.lisa.test.TestExec)
    */
   public void execute(TestExec ts) throws TestRunException
   {
      long start, stop;
      try
      {
         // The field keeps its unresolved text, so each run substitutes state afresh into a local
         // copy.
         String pInputData = ts.parseInState(inputData);
         cat.debug("Input data: " + pInputData);

         start = System.currentTimeMillis();
         String encoderResponse = DataEncodeDecodeUtils.decompressData(pInputData);
         stop = System.currentTimeMillis();
         // The elapsed milliseconds are sent as text; for example, start 1000 and stop 1042 give
         // "42".
         ts.raiseEvent(18, getName(), 
               String.valueOf((stop - start)));
         
         EncoderDataObject jdo = new EncoderDataObject(encoderResponse);
         // The last response is the object's string form, while saveNodeResponse keeps the object
         // itself under the type name.
         ts.setLastResponse(jdo.toString());
         cat.debug(jdo.toString());
         ts.saveNodeResponse(getTypeName(), jdo);
      }
      catch (Exception ioe)
      {
         // Because Exception is caught, failures in state parsing, decompression or wrapping all
         // take one route: event 17, a jump to errorNode and the message as the last response.
         String msg = LisaException.exceptionToString(getTypeName(),
            "Error doing data encoderion", getName(), ioe);
         ts.raiseEvent(17, getName(), msg);
         ts.setNextNode(errorNode);
         ts.setLastResponse(msg);
      }
   }

   /**
    * returns the String inputData string
    */
   public String getInputData()
   {
      return inputData;
   }
   /**
    * sets the String inputData string
    */
   public void setInputData(String inputData)
   {
      this.inputData = inputData;
   }
   /**
    * @return Returns the errorNode.
    */
   public String getErrorNode() 
   {
      return errorNode;
   }
   /**
    * @param errorNode The errorNode to set.
    */
   public void setErrorNode(String errorNode) 
   {
      this.errorNode = errorNode;
   }
   
}
