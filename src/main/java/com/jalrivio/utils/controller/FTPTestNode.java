/*
 * Runtime test step that downloads one file over FTP into the environment's temp directory.
 * initialize reads the connection fields and an onError target from the step XML, and writeSubXML
 * writes the same six tags back. execute raises a request event carrying a masked URL, resolves
 * state into every field, calls the static runFTP, times it and sets a FileDataObject for the
 * local copy as the last response. runFTP owns the whole client lifecycle and closes the
 * connection in its finally block. Any failure there sends execute to the onError step.
 */
package com.jalrivio.utils.controller;

import com.jalrivio.utils.controller.amoebacode.ftp.FTPClient;
import com.itko.lisa.test.Environment;
import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.model.FileDataObject;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

public class FTPTestNode extends TestNode
{
   private static final String USERNAME = "username";
   private static final String PASSWORD = "password";
   private static final String HOST = "host";
   private static final String PATH = "path";
   private static final String FILE = "file";
   private static final String ERROR_NODE = "onError";

   private String username;
   private String password;
   private String host;
   private String path;
   private String file;
   private String errorNode;
   
   /**
    * @see com.itko.lisa.test.TestNode#getTypeName()
    */
   public String getTypeName()
   {
      return "FTP Node";
   }

   /**
    * @see com.itko.lisa.test.TestNode#initialize(com.itko.lisa.test.TestCase, org.w3c.dom.Element)
    */
   public void initialize(TestCase test, Element node) throws TestDefException
   {
      username = XMLUtils.findChildGetItsText(node, USERNAME);
      password = XMLUtils.findChildGetItsText(node, PASSWORD);
      
      host = XMLUtils.findChildGetItsText(node, HOST);
      path = XMLUtils.findChildGetItsText(node, PATH);
      
      file = XMLUtils.findChildGetItsText(node, FILE);
      errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);
      // host, path, file and onError are required, whereas username and password may be absent; an
      // empty username later selects anonymous login.
      if (StrUtil.isEmpty(host) || StrUtil.isEmpty(path) ||
          StrUtil.isEmpty(file) || StrUtil.isEmpty(errorNode))
      {
         throw new TestDefException(
            "We host, path, file, and onError.", null);
      }
   }
   /**
    * @see com.itko.lisa.test.TestNode#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      XMLUtils.streamTagAndChild(pw, USERNAME, username);
      XMLUtils.streamTagAndChild(pw, PASSWORD, password);
      
      XMLUtils.streamTagAndChild(pw, HOST, host);
      XMLUtils.streamTagAndChild(pw, PATH, path);
      
      XMLUtils.streamTagAndChild(pw, FILE, file);
      XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
   }

   /**
    * @see com.itko.lisa.test.TestNode#execute(com.itko.lisa.test.TestExec)
    */
   public void execute(TestExec ts) throws TestRunException
   {
      long start, stop;
      // This event is raised before the try and built from the stored, unresolved field values, so
      // it carries the templates rather than the substituted text.
      ts.raiseEvent(26, getName(),
            buildNameRequest());
      try
      {
    	  String phost = ts.parseInState(host);
         String pusername = ts.parseInState(username);
         String ppassword = ts.parseInState(password);
         String ppath = ts.parseInState(path);
         String pfile = ts.parseInState(file);
         
         start = System.currentTimeMillis();
         // runFTP throws its failures as IOException, which the branch below routes to onError.
         String storedFile = runFTP(phost, pusername, ppassword, ppath, pfile);
         stop = System.currentTimeMillis();
         // Only the runFTP call is timed, and the result is sent as text; for example, 1000 to
         // 1250 gives "250".
         ts.raiseEvent(18, getName(), 
               String.valueOf((stop - start)));
         FileDataObject fdo = new FileDataObject(storedFile);  
         // The object itself, not its string form, becomes the last response, and no node response
         // is saved.
         ts.setLastResponse(fdo);
      }
      catch (final IOException ioe)
      {
         // Only IOException is caught here, which is the one checked exception runFTP throws.
         String msg = LisaException.exceptionToString(getTypeName(),
            "Error doing FTP", getName(), ioe);
         ts.raiseEvent(20, getName(), msg);
         ts.setNextNode(errorNode);
         ts.setLastResponse(msg);
      }
   }
   /**
    * @return Returns the request name, with the password masked.
    */
   private String buildNameRequest()
   {
      StringBuffer sb = new StringBuffer(256);
      
      sb.append("ftp://");
      sb.append(username).append(":").append("****").append("@");
      sb.append(host);
      
      sb.append(path);
      sb.append(file);
      
      String s = sb.toString();
      
      return s;
   }
   /**
    * @param host
    * @param username
    * @param password
    * @param path
    * @param file
    * @return the local path of the downloaded file
    * @throws IOException
    */
   public static String runFTP(String host, String username, String password, String path, 
         String file) throws IOException
   {
      // A failed connection, login, directory change or download throws, with the connection
      // closed first.
      FTPClient ftpClient = new FTPClient(true);
      // Every failure rethrows, so the path that reaches the return is always the one built below,
      // never this empty start value.
      String dest = "";
      
      try
      {
         ftpClient.openConnection(host);
         
         // With an empty username the password is not used at all.
         if (StrUtil.isEmpty(username))
         {
            ftpClient.loginAnonymous();
         }
         else
         {
            ftpClient.login(username, password);
         }
         
         ftpClient.changeDirectory(path);
         // The local copy keeps the remote file name; for example, file a.txt is saved as the temp
         // directory followed by /a.txt.
         dest = Environment.getTempDir().toString() + "/" + file;
         ftpClient.downloadFile(file, dest, true);
         
         ftpClient.parentDirectory();
      }
      catch (Exception e)
      {
         // The original exception is kept as the cause, and its message becomes the IOException
         // message.
         throw new IOException(e.getMessage(), e);
      }
      finally
      {
         try
         {
            // Close errors are only printed, so they never replace the returned path or an
            // exception already on its way out.
            ftpClient.closeConnection();
         }
         catch (Exception e1)
         {
            e1.printStackTrace();
         }
      }
      return dest;
   }

   /**
    * getter method 
    */
   public String getUsername()
   {
      return username;
   }
   /**
    * setter method 
    */
   public void setUsername(String username)
   {
      this.username = username;
   }
   /**
    * getter method 
    */
   public String getPassword()
   {
      return password;
   }
   /**
    * setter method 
    */
   public void setPassword(String password)
   {
      this.password = password;
   }
   /**
    * getter method 
    */
   public String getHost()
   {
      return host;
   }
   /**
    * setter method 
    */
   public void setHost(String host)
   {
      this.host = host;
   }
   /**
    * getter method 
    */
   public String getPath()
   {
      return path;
   }
   /**
    * setter method 
    */
   public void setPath(String path)
   {
      this.path = path;
   }
   /**
    * getter method 
    */
   public String getFile()
   {
      return file;
   }
   /**
    * setter method 
    */
   public void setFile(String file)
   {
      this.file = file;
   }
   /**
    * getter method 
    */
   public String getErrorNode()
   {
      return errorNode;
   }
   /**
    * setter method 
    */
   public void setErrorNode(String errorNode)
   {
      this.errorNode = errorNode;
   }
}
