/*
 * Editor controller that keeps one JSONNode under JSON_KEY and keeps its error step name in step
 * with the test graph. migrate or initNewOne stores the node, which writeSubXML then casts and
 * serializes. gatherOtherConnections passes this step's name and the node's error target to
 * StepConnection.onError. secondaryStepReferenceChanged and stepNameChanged rewrite the node's
 * error step when that link is moved or the step it names is renamed.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class JSONUtilNodeController extends TestNodeInfo implements
		StepNameChangeListener {

	public static final String JSON_KEY = "json.key";

	public String getEditorName() {
		return "JSON";
	}

	public String getHelpString() {
		return "This is the JSON Utility Node.  It helps convert a string XML to JSON.";
	}

	public String loadSmallIcon() {
		return null;
	}

	public String loadLargeIcon() {
		return null;
	}

	public void migrate(Object tn) {
		JSONNode json = (JSONNode) tn;
		putAttribute(JSON_KEY, json);
	}

	public void initNewOne() {
		JSONNode json = new JSONNode();
		putAttribute(JSON_KEY, json);
	}

	public void writeSubXML(PrintWriter pw) {
		JSONNode test = (JSONNode) getAttribute(JSON_KEY);
		test.writeSubXML(pw);
	}

	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		JSONNode test = (JSONNode) getAttribute(JSON_KEY);
		String onException = (test == null) ? null : test.getErrorNode();

		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		JSONNode step = (JSONNode) getAttribute(JSON_KEY);
		if (step != null
				&& connection.getType() == StepConnectionType.ON_ERROR) {
			// Only an ON_ERROR connection that starts from this step changes the node's error
			// step.
			if (connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	public void stepNameChanged(String oldName, String newName) {
		JSONNode test = (JSONNode) getAttribute(JSON_KEY);
		String onException = (test == null) ? null : test.getErrorNode();

		// If no node is stored, onException is null and equals returns false, so the null node is
		// never touched.
		if (oldName.equals(onException)) {
			test.setErrorNode(newName);
		}
	}

	public void destroy() {
	}

}
