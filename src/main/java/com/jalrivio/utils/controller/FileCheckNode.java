/*
 * Runtime test step that reports whether a named file is found in a directory. initialize reads
 * dirPath, fileName and onError from the step XML, and writeSubXML writes the same tags back.
 * execute resolves state into the directory and file name, asks FileUtils.checkForFile, times the
 * call and wraps the boolean in a FileCheckDataObject. That object is published as both the last
 * response and the saved node response. A false result is still a normal outcome; only a thrown
 * exception sends the run to errorNode.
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
import com.jalrivio.utils.impl.FileUtils;
import com.jalrivio.utils.model.FileCheckDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Checks if a file is found 
 */
public class FileCheckNode extends TestNode
{
   protected static Log cat = LogFactory.getLog(FileCheckNode.class);
   
   private static final String DIR_PATH = "dirPath";
   private static final String FILE_NAME = "fileName";
   private static final String ERROR_NODE = "onError";

   private String dirPath;
   private String fileName;
   private String errorNode;
   
   /**
    * @see com.itko.lisa.test.TestNode#getTypeName()
    */
   public String getTypeName()
   {
      return "Search file in directory";
   }

   /**
    * @see com.itko.lisa.test.TestNode#initialize(com.itko.lisa.test.TestCase, org.w3c.dom.Element)
    */
   public void initialize(TestCase test, Element node) throws TestDefException
   {
      dirPath = XMLUtils.findChildGetItsText(node, DIR_PATH);
      fileName = XMLUtils.findChildGetItsText(node, FILE_NAME);
      errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
      // Both dirPath and fileName are required; onError may be missing and then stays null.
      if (StrUtil.isEmpty(dirPath) || StrUtil.isEmpty(fileName))
      {
         throw new TestDefException("No input parameters.", null);
      }
        
   }
   /**
    * @see com.itko.lisa.test.TestNode#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      XMLUtils.streamTagAndChild(pw, DIR_PATH, dirPath);
      XMLUtils.streamTagAndChild(pw, FILE_NAME, fileName);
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
         // Each run resolves state into local copies, so the fields keep their templates.
         String pDirPath = ts.parseInState(dirPath);
         cat.debug("DirPath: " + pDirPath);

         String pFileName = ts.parseInState(fileName);
         cat.debug("FileName: " + pFileName);

         start = System.currentTimeMillis();
         // The arguments go file name first and directory second, the reverse of the field order.
         boolean dataResponse = FileUtils.checkForFile(pFileName, pDirPath);
         stop = System.currentTimeMillis();
         // The elapsed milliseconds go out as text; for example, start 500 and stop 503 give "3".
         ts.raiseEvent(18, getName(), 
               String.valueOf((stop - start)));
         
         FileCheckDataObject jdo = new FileCheckDataObject(dataResponse);
         // The string form is the last response, while the object itself is saved under the type
         // name.
         ts.setLastResponse(jdo.toString());
         cat.debug(jdo.toString());
         ts.saveNodeResponse(getTypeName(), jdo);
      }
      catch (Exception ioe)
      {
         // Any Exception from parsing, checking or wrapping ends here: event 17 is raised, the
         // next node becomes errorNode and the message is the last response.
         String msg = LisaException.exceptionToString(getTypeName(),
            "Error doing date difference", getName(), ioe);
         ts.raiseEvent(17, getName(), msg);
         ts.setNextNode(errorNode);
         ts.setLastResponse(msg);
      }
   }

   /**
    * returns the String dirPath string
    */
   public String getDirPath()
   {
      return dirPath;
   }
   /**
    * sets the String dirPath string
    */
   public void setDirPath(String dirPath)
   {
      this.dirPath = dirPath;
   }
   /**
    * returns the String fileName string
    */
   public String getFileName()
   {
      return fileName;
   }
   /**
    * sets the String fileName string
    */
   public void setFileName(String fileName)
   {
      this.fileName = fileName;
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
