/*
 * Editor-side companion for an LDAP step. It keeps the step's LDAPNode as an attribute under
 * LDAP_KEY, delegates XML writing to that node, and keeps the node's onError target in line with
 * connection changes and step renames.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/**
 * Node controller. Works with the UI to manage the LDAP node.
 */

public class LDAPNodeController extends TestNodeInfo implements
		StepNameChangeListener {

	public static final String LDAP_KEY = "ldap.key";

	public LDAPNodeController() {
		super();
	}

	public String getEditorName() {
		return "LDAP";
	}

	public String getHelpString() {
		return "This is the LDAP Node.  With it you can query LDAP stores or run any LDAP commands.";
	}

	public String loadSmallIcon() {
		return null;
	}

	public String loadLargeIcon() {
		return null;
	}

	/**
	 * migrate or initNewOne must store a node under LDAP_KEY before writeSubXML runs. writeSubXML
	 * dereferences the stored node without a null check.
	 */
	public void migrate(Object tn) {
		LDAPNode ldap = (LDAPNode) tn;
		putAttribute(LDAP_KEY, ldap);
	}

	public void initNewOne() {
		LDAPNode ldap = new LDAPNode();
		putAttribute(LDAP_KEY, ldap);
	}

	public void writeSubXML(PrintWriter pw) {
		LDAPNode ldap = (LDAPNode) getAttribute(LDAP_KEY);
		ldap.writeSubXML(pw);
	}

	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		LDAPNode ldap = (LDAPNode) getAttribute(LDAP_KEY);
		// Passes null as the onError target when no node has been stored yet.
		String onException = (ldap == null) ? null : ldap.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	public void secondaryStepReferenceChanged(StepConnection connection,
			String newTargetStep) {
		LDAPNode step = (LDAPNode) getAttribute(LDAP_KEY);

		// Only an ON_ERROR connection whose source is this step updates the node, so other
		// connections leave its errorNode unchanged.
		if (step != null
				&& connection.getType() == StepConnectionType.ON_ERROR
				&& connection.getSourceStep().equals(getName())) {
			step.setErrorNode(newTargetStep);
		}
	}

	public void stepNameChanged(String oldName, String newName) {
		LDAPNode ldap = (LDAPNode) getAttribute(LDAP_KEY);
		String onException = (ldap == null) ? null : ldap.getErrorNode();

		// oldName.equals(null) is false, so when there is no node or no onError value, nothing is
		// renamed and a null node is never dereferenced.
		if (oldName.equals(onException)) {
			ldap.setErrorNode(newName);
		}
	}

}
