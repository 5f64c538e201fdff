/*
 * Holds an XSLTNode in the editor under XSLT_KEY and passes XML output and error-step bookkeeping
 * to it. Either migrate or initNewOne must store the node before any other method reads it back.
 * The remaining methods keep the node's error target in line with the step graph:
 * gatherOtherConnections reports it as an on-error link, secondaryStepReferenceChanged retargets
 * it, and stepNameChanged follows a rename of the target step.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class XSLTUtilNodeController extends TestNodeInfo implements StepNameChangeListener {

	public static final String XSLT_KEY = "xslt.key";

	public String getEditorName() {
		return "XSLT";
	}

	public String getHelpString() {
		return "This is the XSLT Transform Node.  It helps to apply XSLT to XML.";
	}

	public String loadSmallIcon() {
		return null;
	}

	public String loadLargeIcon() {
		return null;
	}

	public void migrate(Object objectToInfoize) {
		XSLTNode encoder = (XSLTNode) objectToInfoize;
		putAttribute(XSLT_KEY, encoder);

	}

	public void initNewOne() {
		XSLTNode encoder = new XSLTNode();
		putAttribute(XSLT_KEY, encoder);

	}

	/**
	 * Casts the stored attribute and calls it directly, so migrate or initNewOne must have run
	 * first.
	 */
	public void writeSubXML(PrintWriter pw) {
		XSLTNode encoder = (XSLTNode) getAttribute(XSLT_KEY);

		encoder.writeSubXML(pw);
	}

	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		XSLTNode encoder = (XSLTNode) getAttribute(XSLT_KEY);

		String onException = encoder == null ? null : encoder.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);

	}

	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		XSLTNode step = (XSLTNode) getAttribute(XSLT_KEY);
		if (step == null) {

			return;
		}

		// Only an ON_ERROR link that starts at this step moves the target. Other link types, and
		// links from other steps, are ignored.
		if (connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
			step.setErrorNode(newTargetStep);
		}
	}

	public void stepNameChanged(String oldName, String newName) {
		XSLTNode encoder = (XSLTNode) getAttribute(XSLT_KEY);
		String onException = encoder == null ? null : encoder.getErrorNode();

		if (oldName.equals(onException)) {
			encoder.setErrorNode(newName);
		}

	}
	
	public void destroy() {

	}

}
