/*
 * Editor-side controller for an email step. It keeps the step's EmailNode as an attribute under
 * EMAIL_KEY and hands serialization and onError link upkeep to that node. The node arrives either
 * through migrate, which adopts an existing object, or through initNewOne, which creates an empty
 * one. writeSubXML and the link methods read it back and expect one of those calls to have run
 * first. gatherOtherConnections reports the error link, while secondaryStepReferenceChanged and
 * stepNameChanged rewrite its target when the editor retargets the link or renames a step.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class EmailUtilNodeController extends TestNodeInfo 
        implements StepNameChangeListener
{
   /**
    * Every method here stores or reads the node under this one key; a different key in any of them
    * would make that method see null.
    */
   public static final String EMAIL_KEY = "email.key"; 
   
   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
    */
   public String getEditorName()
   {
      return "EMAIL";
   }

   /**
    * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
    */
   public String getHelpString()
   {
      return "This is the Email Utility Node.  It allows you to email with attachments.";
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
      // Anything other than an EmailNode fails this cast with ClassCastException before an
      // attribute is stored.
      EmailNode email = (EmailNode)tn;
      putAttribute(EMAIL_KEY, email);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#initNewOne()
    */
   public void initNewOne()
   {
      EmailNode email = new EmailNode();
      putAttribute(EMAIL_KEY, email);
   }

   /**
    * @see com.itko.lisa.editor.TestNodeController#writeSubXML(java.io.PrintWriter)
    */
   public void writeSubXML(PrintWriter pw)
   {
      EmailNode email = (EmailNode)getAttribute(EMAIL_KEY);
      // The output is exactly what the node writes; if no node was stored, the cast yields null
      // and this call fails.
      email.writeSubXML(pw);
   }
   
   /**
    * @see com.itko.lisa.editor.TestNodeController#gatherOtherConnections(java.util.Collection)
    */
   public void gatherOtherConnections(Collection<StepConnection> stepConnections) 
   {
      EmailNode email = (EmailNode)(getAttribute(EMAIL_KEY));
      // When no node is stored, a null error target is passed on instead of skipping the call.
      String onException = (email == null) ? null : email.getErrorNode();
      StepConnection.onError(getName(), onException, this, stepConnections);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#secondaryStepReferenceChanged(
    * com.itko.lisa.test.StepConnection, java.lang.String)
    */
   public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep)
   {
      EmailNode email = (EmailNode)(getAttribute(EMAIL_KEY));
      // Only ON_ERROR links whose source is this step are retargeted; links of other types or from
      // other steps leave the node as it is.
      if (email != null &&
         connection.getType() == StepConnectionType.ON_ERROR &&
         connection.getSourceStep().equals(getName()))
      {
         email.setErrorNode(newTargetStep);
      }
   }
   /**
    * @see com.itko.lisa.test.StepNameChangeListener#stepNameChanged(java.lang.String, java.lang.String)
    */
   public void stepNameChanged(String oldName, String newName)
   {
      EmailNode email = (EmailNode)(getAttribute(EMAIL_KEY));
      String onException = (email == null) ? null : email.getErrorNode();
      // Renaming step A to B changes the error target only if it was A; with no node, onException
      // is null, equals returns false and nothing changes.
      if (oldName.equals(onException))
         email.setErrorNode(newName);
   }
   /**
    * @see com.itko.lisa.editor.TestNodeController#destroy()
    */
   public void destroy()
   {
   }
}
