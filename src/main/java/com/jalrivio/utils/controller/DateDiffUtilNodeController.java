/*
 * Editor-side wrapper for the date difference step, following the same pattern as
 * CompressUtilNodeController. One DateDiffNode is held under DATEDIFF_KEY, placed there by
 * initNewOne or migrate. Every later method fetches it from that attribute. The error-step
 * connection is reported from the node's error name and rewritten on rewiring or renaming, so the
 * step's failure route stays valid.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class DateDiffUtilNodeController extends TestNodeInfo implements
	StepNameChangeListener {

    /**
     * This is the one attribute key under which the DateDiffNode is stored and looked up.
     */
    public static final String DATEDIFF_KEY = "datediff.key";

	  /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#getEditorName()
     */
    public String getEditorName() {
        return "DATEDIFF";
    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#getHelpString()
     */
    public String getHelpString() {
        return "This is the Date Utility Node.  It helps to get difference in dates.";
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

    	// The argument is cast to DateDiffNode, so any other step type fails here with
    	// ClassCastException.
    	DateDiffNode encoder = (DateDiffNode)tn;

        putAttribute(DATEDIFF_KEY, encoder);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#initNewOne()
     */
    public void initNewOne() {

    	DateDiffNode encoder = new DateDiffNode();

        putAttribute(DATEDIFF_KEY, encoder);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.TestNodeInfo#writeSubXML(java.io.PrintWriter)
     */
    public void writeSubXML(PrintWriter pw) {

    	// The cast node is used without a null check, so this needs a prior initNewOne or migrate.
    	DateDiffNode encoder = (DateDiffNode)getAttribute(DATEDIFF_KEY);
    	encoder.writeSubXML(pw);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameReferences#gatherOtherConnections(java.util.Collection)
     */
    public void gatherOtherConnections(Collection<StepConnection> stepConnections) {

    	DateDiffNode encoder = (DateDiffNode)getAttribute(DATEDIFF_KEY);
        // A missing node yields a null error target, which is passed on as is.
        String onException = encoder == null ? null : encoder.getErrorNode();

        // The step's on-error link is added to the supplied collection under this step's name.
        StepConnection.onError(getName(), onException, this, stepConnections);

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameReferences#secondaryStepReferenceChanged(com.itko.lisa.test.StepConnection, java.lang.String)
     */
    public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {

    	DateDiffNode step = (DateDiffNode)getAttribute(DATEDIFF_KEY);
        // Three checks must all hold before rewriting: a node is stored, the connection is
        // on-error, and its source is this step.
        if(step != null && connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
        	step.setErrorNode(newTargetStep);
        }

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepNameChangeListener#stepNameChanged(java.lang.String, java.lang.String)
     */
    public void stepNameChanged(String oldName, String newName) {

    	DateDiffNode encoder = (DateDiffNode)getAttribute(DATEDIFF_KEY);
        String onException = encoder == null ? null : encoder.getErrorNode();

        // A null error target never equals oldName, which also keeps the null-node case from
        // reaching the setter.
        if(oldName.equals(onException)) {
        	// Renaming the error target step updates the stored name, so the link follows the
        	// rename.
        	encoder.setErrorNode(newName);
        }

    }

    /* (non-Javadoc)
     * @see com.itko.lisa.editor.StepEditor#destroy()
     */
    public void destroy() {

    }

}
