package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/*******************************************************
 * SearchLDAPNode:
 *		write: the XML of the node
 *		migrate: from the generic node to specific
 *
 * Node Controller for the LDAP Search node.
 **************/
public class SearchLDAPUtilNodeController extends TestNodeInfo implements StepNameChangeListener {
	public static final String LDAPSEARCH_KEY = "ldapsearch.key";

	/**
	 * @return the type as shown in Lisa
	 */
	public String getEditorName() {
		return "LDAPSEARCH";
	}

	/**
	 * @return this is the help that will be shown on the LDAP Search node
	 */
	public String getHelpString() {
		return "This is the LDAP Search Node. It helps edir data based on username.";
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
	 * migrate the object to the LDAP Search
	 */
	public void migrate(Object tn) {
		// The migrated object must already be a SearchLDAPNode; any other type fails on this cast.
		SearchLDAPNode node = (SearchLDAPNode)tn;
		// Every method here reads the node back under this key, so it must not change.
		putAttribute(LDAPSEARCH_KEY, node);
	}

	/**
	 * init the object when it is created
	 */
	public void initNewOne() {
		SearchLDAPNode node = new SearchLDAPNode();
		putAttribute(LDAPSEARCH_KEY, node);
	}


	/**
	 * need to write the XML for the node now
	 */
	public void writeSubXML(PrintWriter pw) {
		// No null check: this throws if no node has been stored yet.
		SearchLDAPNode node = (SearchLDAPNode)getAttribute(LDAPSEARCH_KEY);
		node.writeSubXML(pw);
	}

	/**
	 * show the on-error connections
	 */
	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		SearchLDAPNode node = (SearchLDAPNode)getAttribute(LDAPSEARCH_KEY);
		// With no node, no on-error target is reported.
		String onException = node == null ? null : node.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	/**
	 * let the model know when the on-error connection has changed
	 */
	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		SearchLDAPNode step = (SearchLDAPNode)getAttribute(LDAPSEARCH_KEY);
		if (step != null) {
			// Only on-error links leaving this step update the target; other links leave it alone.
			if(connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	/**
	 * let the model know when the node name changed
	 */
	public void stepNameChanged(String oldName, String newName) {
		SearchLDAPNode node = (SearchLDAPNode)getAttribute(LDAPSEARCH_KEY);
		String onException = node == null ? null : node.getErrorNode();
		// Comparing in this order means a null target never matches, so the null node is never
		// dereferenced.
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
