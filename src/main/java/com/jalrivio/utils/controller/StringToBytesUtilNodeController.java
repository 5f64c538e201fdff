package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/*******************************************************
 * StringToBytesNode:
 *		write: the XML of the node
 *		migrate: from the generic node to specific
 *
 * Node Controller for the StringToBytes node.
 **************/
public class StringToBytesUtilNodeController extends TestNodeInfo implements StepNameChangeListener {
	public static final String STRING2BYTE_KEY = "string2byte.key";

	/**
	 * @return the type as shown in Lisa
	 */
	public String getEditorName() {
		return "STRING2BYTE";
	}

	/**
	 * @return this is the help that will be shown on the StringToBytes node
	 */
	public String getHelpString() {
		return "This is the Data Utility Node.  It helps string2byte data.";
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
	 * migrate the object to the StringToBytes
	 */
	public void migrate(Object tn) {
		// The migrated object must already be a StringToBytesNode; any other type fails on this
		// cast.
		StringToBytesNode node = (StringToBytesNode)tn;
		// All other methods read the node back under this key.
		putAttribute(STRING2BYTE_KEY, node);
	}

	/**
	 * init the object when it is created
	 */
	public void initNewOne() {
		StringToBytesNode node = new StringToBytesNode();
		putAttribute(STRING2BYTE_KEY, node);
	}


	/**
	 * need to write the XML for the node now
	 */
	public void writeSubXML(PrintWriter pw) {
		// No null check: this throws if writing happens before a node is stored.
		StringToBytesNode node = (StringToBytesNode)getAttribute(STRING2BYTE_KEY);
		node.writeSubXML(pw);
	}

	/**
	 * show the on-error connections
	 */
	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		StringToBytesNode node = (StringToBytesNode)getAttribute(STRING2BYTE_KEY);
		// A missing node is reported as no on-error target.
		String onException = node == null ? null : node.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	/**
	 * let the model know when the on-error connection has changed
	 */
	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		StringToBytesNode step = (StringToBytesNode)getAttribute(STRING2BYTE_KEY);
		if (step != null) {
			// Only on-error links whose source is this step update the stored target.
			if(connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	/**
	 * let the model know when the node name changed
	 */
	public void stepNameChanged(String oldName, String newName) {
		StringToBytesNode node = (StringToBytesNode)getAttribute(STRING2BYTE_KEY);
		String onException = node == null ? null : node.getErrorNode();
		// A null target never equals the old name, so a missing node is never dereferenced here.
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
