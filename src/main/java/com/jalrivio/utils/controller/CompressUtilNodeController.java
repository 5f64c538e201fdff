/*
 * Editor-side wrapper for the compress step. It keeps one CompressNode as an attribute under
 * COMPRESS_KEY, set either by initNewOne for a fresh step or by migrate for an existing one.
 * writeSubXML and the connection methods all read that attribute back. The connection methods
 * publish the node's error link and keep it pointing at the right step when targets or names
 * change.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class CompressUtilNodeController extends TestNodeInfo implements
	StepNameChangeListener {

    /**
     * Every method here stores or reads the CompressNode under this single attribute key.
     */
    public static final String COMPRESS_KEY = "compress.key";

	  /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
     */
    public String getEditorName() {
        return "COMPRESS";
    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
     */
    public String getHelpString() {
        return "This is the Data Utility Node.  It helps compress data.";
    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#loadSmallIcon()
     */
    public String loadSmallIcon() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#loadLargeIcon()
     */
    public String loadLargeIcon() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#migrate(java.lang.Object)
     */
    public void migrate(Object tn) {

    	// The argument must be a CompressNode, or the cast throws ClassCastException.
    	CompressNode encoder = (CompressNode)tn;

        putAttribute(COMPRESS_KEY, encoder);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#initNewOne()
     */
    public void initNewOne() {

    	CompressNode encoder = new CompressNode();

        putAttribute(COMPRESS_KEY, encoder);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#writeSubXML(java.io.PrintWriter)
     */
    public void writeSubXML(PrintWriter pw) {

    	// There is no null check, so initNewOne or migrate must have stored the node before this
    	// call.
    	CompressNode encoder = (CompressNode)getAttribute(COMPRESS_KEY);
    	encoder.writeSubXML(pw);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameReferences#gatherOtherConnections(java.util.Collection)
     */
    public void gatherOtherConnections(Collection<StepConnection> stepConnections) {

    	CompressNode encoder = (CompressNode)getAttribute(COMPRESS_KEY);
        // With no stored node, a null target is passed on and no error step is named.
        String onException = encoder == null ? null : encoder.getErrorNode();

        // This registers the step's on-error link so the editor can track it with its other
        // connections.
        StepConnection.onError(getName(), onException, this, stepConnections);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameReferences#secondaryStepReferenceChanged(com.itko.lisa.test.StepConnection, java.lang.String)
     */
    public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {

    	CompressNode step = (CompressNode)getAttribute(COMPRESS_KEY);
        // Only an on-error connection that starts at this step changes the node's error target.
        if(step != null && connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
        	step.setErrorNode(newTargetStep);
        }

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameChangeListener#stepNameChanged(java.lang.String, java.lang.String)
     */
    public void stepNameChanged(String oldName, String newName) {

    	CompressNode encoder = (CompressNode)getAttribute(COMPRESS_KEY);
        String onException = encoder == null ? null : encoder.getErrorNode();

        // When no node is stored, onException is null and equals returns false, so the setter is
        // never reached on a null node.
        if(oldName.equals(onException)) {
        	encoder.setErrorNode(newName);
        }

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepEditor#destroy()
     */
    public void destroy() {

    }

}
