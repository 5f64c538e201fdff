package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/*******************************************************
 * RunCommandNode:
 *		write: the XML of the node
 *		migrate: from the generic node to specific
 *
 * Node Controller for the Command Line node.
 **************/
public class RunCommandUtilNodeController extends TestNodeInfo implements StepNameChangeListener {
	public static final String COMMANDLINE_KEY = "commandline.key";

	/**
	 * @return the type as shown in Lisa
	 */
	public String getEditorName() {
		return "COMMANDLINE";
	}

	/**
	 * @return this is the help that will be shown on the command Line node
	 */
	public String getHelpString() {
		return "This is the Command Line Node.  It allows you to run command line utilities.";
	}

	/**
	 * @return the icon filename - nothing to use right now
	 */
	public String loadSmallIcon() {
		// TODO, create an icon
		return null;
	}

	/**
	 * @return the icon filename - nothing to use right now
	 */
	public String loadLargeIcon() {
		// TODO, create an icon
		return null;
	}


	/**
	 * migrate the object to the command Line Utility
	 */
	public void migrate(Object tn) {
		// The migrated object must already be a RunCommandNode; any other type fails on this cast.
		RunCommandNode node = (RunCommandNode)tn;
		// All other methods read the node back under this key, so the key must stay the same.
		putAttribute(COMMANDLINE_KEY, node);
	}

	/**
	 * init the object when it is created
	 */
	public void initNewOne() {
		RunCommandNode node = new RunCommandNode();
		putAttribute(COMMANDLINE_KEY, node);
	}


	/**
	 * need to write the XML for the node now
	 */
	public void writeSubXML(PrintWriter pw) {
		// No null check here: writing before migrate or initNewOne has stored a node throws.
		RunCommandNode node = (RunCommandNode)getAttribute(COMMANDLINE_KEY);
		node.writeSubXML(pw);
	}

	/**
	 * show the on-error connections
	 */
	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		RunCommandNode node = (RunCommandNode)getAttribute(COMMANDLINE_KEY);
		// A missing node is reported as no on-error target rather than failing.
		String onException = node == null ? null : node.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	/**
	 * let the model know when the on-error connection has changed
	 */
	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		RunCommandNode step = (RunCommandNode)getAttribute(COMMANDLINE_KEY);
		if (step != null) {
			// Only on-error links that start from this step change the stored target; other
			// connection types are ignored.
			if(connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	/**
	 * let the model know when the node name changed
	 */
	public void stepNameChanged(String oldName, String newName) {
		RunCommandNode node = (RunCommandNode)getAttribute(COMMANDLINE_KEY);
		String onException = node == null ? null : node.getErrorNode();
		// The old name is tested against the target, so a null target never matches. If the node
		// is missing, the target is null and the null branch is never reached.
		if(oldName.equals(onException)) {
			node.setErrorNode(newName);
		}
	}
	
	/**
	 * destroy the objects - nothing to do in this case
	 */
	public void destroy() {
	}

}
