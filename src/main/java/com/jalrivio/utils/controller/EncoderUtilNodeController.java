/*
 * Editor-side controller for the decompression step. It holds one EncoderNode as an attribute
 * under DECOMPRESS_KEY and hands serialization and onError link upkeep to that node. migrate
 * adopts a given node and initNewOne creates an empty one. writeSubXML and the link methods read
 * the node back and rely on one of those two having run. gatherOtherConnections reports the error
 * link to the editor, and secondaryStepReferenceChanged and stepNameChanged keep its target
 * current when links move or steps are renamed.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class EncoderUtilNodeController extends TestNodeInfo 
        implements StepNameChangeListener
{
   /**
    * All methods share this key; storing and reading under different keys would leave the reads
    * returning null.
    */
   public static final String DECOMPRESS_KEY = "decompress.key"; 
   
   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
    */
   public String getEditorName()
   {
      return "DECOMPRESS";
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
    */
   public String getHelpString()
   {
      return "This is the Data Utility Node.  It helps decompress a compressed data.";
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
      // An object that is not an EncoderNode fails the cast with ClassCastException.
      EncoderNode encoder = (EncoderNode)tn;
      putAttribute(DECOMPRESS_KEY, encoder);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#initNewOne()
    */
   public void initNewOne()
   {
      EncoderNode encoder = new EncoderNode();
      putAttribute(DECOMPRESS_KEY, encoder);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      EncoderNode encoder = (EncoderNode)getAttribute(DECOMPRESS_KEY);
      // The XML is exactly the node's inputData and onError tags; with no node stored, the cast
      // yields null and the call fails.
      encoder.writeSubXML(pw);
   }
   
   /**
    * @see com.itko.lisa.editor.TestNodeController#gatherOtherConnections(java.util.Collection)
    */
   public void gatherOtherConnections(Collection<StepConnection> stepConnections) 
   {
      EncoderNode encoder = (EncoderNode)(getAttribute(DECOMPRESS_KEY));
      // A null target is handed to StepConnection.onError when no node is stored.
      String onException = (encoder == null) ? null : encoder.getErrorNode();
      StepConnection.onError(getName(), onException, this, stepConnections);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#secondaryStepReferenceChanged(
    * com.itko.lisa.test.StepConnection, java.lang.String)
    */
   public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep)
   {
      EncoderNode encoder = (EncoderNode)(getAttribute(DECOMPRESS_KEY));
      // Only this step's own ON_ERROR links are retargeted; every other connection is ignored.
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
      EncoderNode encoder = (EncoderNode)(getAttribute(DECOMPRESS_KEY));
      String onException = (encoder == null) ? null : encoder.getErrorNode();
      // Renaming A to B moves the error target only if it equaled A; a null target never matches,
      // so a missing node is left alone.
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
