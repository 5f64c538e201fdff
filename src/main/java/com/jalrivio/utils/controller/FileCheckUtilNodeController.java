/*
 * Editor-side controller for the file-check step. It stores one FileCheckNode under FILECHECK_KEY,
 * and its serialization and onError link methods act on that node. migrate adopts a given node,
 * and initNewOne stores a new empty one. Every later method fetches the node by the key and relies
 * on one of those having run. gatherOtherConnections exposes the error link, while
 * secondaryStepReferenceChanged and stepNameChanged rewrite the node's error target when the link
 * is moved or its target step renamed.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class FileCheckUtilNodeController extends TestNodeInfo 
        implements StepNameChangeListener
{
   /**
    * Each method uses this key for the node, so all of them see the same object.
    */
   public static final String FILECHECK_KEY = "filecheck.key"; 
   
   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
    */
   public String getEditorName()
   {
      return "FILECHECK";
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
    */
   public String getHelpString()
   {
      return "This is the File Utility Node.  It checks if a file exists in a directory.";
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
      // The cast throws ClassCastException if the argument is not a FileCheckNode.
      FileCheckNode encoder = (FileCheckNode)tn;
      putAttribute(FILECHECK_KEY, encoder);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#initNewOne()
    */
   public void initNewOne()
   {
      FileCheckNode encoder = new FileCheckNode();
      putAttribute(FILECHECK_KEY, encoder);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      FileCheckNode encoder = (FileCheckNode)getAttribute(FILECHECK_KEY);
      // This writes the node's dirPath, fileName and onError tags; a missing node gives a null
      // cast and a failed call.
      encoder.writeSubXML(pw);
   }
   
   /**
    * @see com.itko.lisa.editor.TestNodeController#gatherOtherConnections(java.util.Collection)
    */
   public void gatherOtherConnections(Collection<StepConnection> stepConnections) 
   {
      FileCheckNode encoder = (FileCheckNode)(getAttribute(FILECHECK_KEY));
      // A missing node gives a null target rather than skipping the onError call.
      String onException = (encoder == null) ? null : encoder.getErrorNode();
      StepConnection.onError(getName(), onException, this, stepConnections);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#secondaryStepReferenceChanged(
    * com.itko.lisa.test.StepConnection, java.lang.String)
    */
   public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep)
   {
      FileCheckNode encoder = (FileCheckNode)(getAttribute(FILECHECK_KEY));
      // Only an ON_ERROR link whose source step is this one changes the node's target.
      if (encoder != null &&
         connection.getType() == StepConnectionType.ON_ERROR &&
         connection.getSourceStep().equals(getName()))
      {
         encoder.setErrorNode(newTargetStep);
      }
   }
   /**
    * @see com.itko.lisa.test.StepNameChangeListener#stepNameChanged(java.lang.String, java.lang.String)
    */
   public void stepNameChanged(String oldName, String newName)
   {
      FileCheckNode encoder = (FileCheckNode)(getAttribute(FILECHECK_KEY));
      String onException = (encoder == null) ? null : encoder.getErrorNode();
      // A rename from A to B applies only when the error target was A; null never equals oldName,
      // so no node means no change.
      if (oldName.equals(onException))
         encoder.setErrorNode(newName);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#destroy()
    */
   public void destroy()
   {
   }
}
