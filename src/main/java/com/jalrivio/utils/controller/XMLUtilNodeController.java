package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/*******************************************************
 * JsonXMLNode:
 *		write: the XML of the node
 *		migrate: from the generic node to specific
 *
 * Node Controller for the JsonXML node.
 **************/
public class XMLUtilNodeController extends TestNodeInfo implements StepNameChangeListener {
	public static final String XML_KEY = "xml.key";

	/**
	 * @return the type as shown in Lisa
	 */
	public String getEditorName() {
		return "XML";
	}

	/**
	 * @return this is the help that will be shown on the JsonXML node
	 */
	public String getHelpString() {
		return "This is the JSON Utility Node.  It helps convert a string JSON to XML.";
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
	 * migrate the object to the JsonXML
	 */
	public void migrate(Object tn) {
		// The migrated object must already be an XMLNode; any other type fails on this cast.
		XMLNode node = (XMLNode)tn;
		// Every method here reads the node back under this key.
		putAttribute(XML_KEY, node);
	}

	/**
	 * init the object when it is created
	 */
	public void initNewOne() {
		XMLNode node = new XMLNode();
		putAttribute(XML_KEY, node);
	}


	/**
	 * need to write the XML for the node now
	 */
	public void writeSubXML(PrintWriter pw) {
		// No null check: this throws if no node is stored.
		XMLNode node = (XMLNode)getAttribute(XML_KEY);
		node.writeSubXML(pw);
	}

	/**
	 * show the on-error connections
	 */
	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		XMLNode node = (XMLNode)getAttribute(XML_KEY);
		// A missing node is reported as no on-error target.
		String onException = node == null ? null : node.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	/**
	 * let the model know when the on-error connection has changed
	 */
	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		XMLNode step = (XMLNode)getAttribute(XML_KEY);
		if (step != null) {
			// Only on-error links leaving this step change the target.
			if(connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	/**
	 * let the model know when the node name changed
	 */
	public void stepNameChanged(String oldName, String newName) {
		XMLNode node = (XMLNode)getAttribute(XML_KEY);
		String onException = node == null ? null : node.getErrorNode();
		// A null target never matches the old name, so the null node is not reached.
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
