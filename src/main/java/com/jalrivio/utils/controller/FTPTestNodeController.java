/*
 * Editor-side controller for the FTP step. It keeps the step's FTPTestNode as an attribute under
 * FTP_KEY and delegates serialization and onError link handling to it. The node is put there by
 * migrate, which adopts an existing object, or by initNewOne, which creates an empty one. The
 * remaining methods read it back and depend on one of those calls having happened.
 * gatherOtherConnections reports the error link, and secondaryStepReferenceChanged and
 * stepNameChanged update its target when the link is moved or a step is renamed.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class FTPTestNodeController extends TestNodeInfo 
        implements StepNameChangeListener
{
   /**
    * This single key ties together every store and read of the node in this class.
    */
   public static final String FTP_KEY = "ftp.key"; 
   
   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
    */
   public String getEditorName()
   {
      return "FTP";
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
    */
   public String getHelpString()
   {
      return "This is the FTP Test Node.  With it you can fetch " +
         "files from the given host either ananomously or with uid/pwd.";
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#loadSmallIcon()
    */
   public String loadSmallIcon()
   {
      return null;
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#loadLargeIcon()
    */
   public String loadLargeIcon()
   {
      return null;
   }
   
   /**
    * @see com.itko.lisa.editor.TestNodeController#migrate(java.lang.Object)
    */
   public void migrate(Object tn) 
   {
      // A non-FTPTestNode argument fails this cast with ClassCastException.
      FTPTestNode ftp = (FTPTestNode)tn;
      putAttribute(FTP_KEY, ftp);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#initNewOne()
    */
   public void initNewOne()
   {
      FTPTestNode ftp = new FTPTestNode();
      putAttribute(FTP_KEY, ftp);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      FTPTestNode ftp = (FTPTestNode)getAttribute(FTP_KEY);
      // This writes the node's six tags, including the password tag as stored; with no node, the
      // null cast makes the call fail.
      ftp.writeSubXML(pw);
   }
   
   /**
    * @see com.itko.lisa.editor.TestNodeController#gatherOtherConnections(java.util.Collection)
    */
   public void gatherOtherConnections(Collection<StepConnection> stepConnections) 
   {
      FTPTestNode ftp = (FTPTestNode)(getAttribute(FTP_KEY));
      // With no node stored, null goes to StepConnection.onError as the error target.
      String onException = (ftp == null) ? null : ftp.getErrorNode();
      StepConnection.onError(getName(), onException, this, stepConnections);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#secondaryStepReferenceChanged(
    * com.itko.lisa.test.StepConnection, java.lang.String)
    */
   public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep)
   {
      FTPTestNode ftp = (FTPTestNode)(getAttribute(FTP_KEY));
      // Both checks must pass: the link must be ON_ERROR and must start at this step, or the node
      // is not changed.
      if (ftp != null &&
         connection.getType() == StepConnectionType.ON_ERROR &&
         connection.getSourceStep().equals(getName()))
      {
         ftp.setErrorNode(newTargetStep);
      }
   }
   /**
    * @see com.itko.lisa.test.StepNameChangeListener#stepNameChanged(java.lang.String, java.lang.String)
    */
   public void stepNameChanged(String oldName, String newName)
   {
      FTPTestNode ftp = (FTPTestNode)(getAttribute(FTP_KEY));
      String onException = (ftp == null) ? null : ftp.getErrorNode();
      // Only an error target equal to oldName is renamed; if no node is stored, onException is
      // null and the comparison is false.
      if (oldName.equals(onException))
         ftp.setErrorNode(newName);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#destroy()
    */
   public void destroy()
   {
   }
}
