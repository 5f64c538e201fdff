/*
 * Editor controller that keeps one FileDownloadNode under FILEDOWNLOAD_KEY and keeps its error
 * step name in step with the test graph. Either migrate, which adopts an existing node, or
 * initNewOne, which creates a new one, has to run before writeSubXML, because writeSubXML casts
 * the stored attribute and hands serialization to it. gatherOtherConnections passes this step's
 * name and the node's error target to StepConnection.onError. secondaryStepReferenceChanged and
 * stepNameChanged rewrite that target when the link is moved or the target step is renamed.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

public class FileDownloadUtilNodeController extends TestNodeInfo implements
		StepNameChangeListener {

	public static final String FILEDOWNLOAD_KEY = "filedownload.key";

	public String getEditorName() {
		return "FILEDOWNLOAD";
	}

	public String getHelpString() {
		return "This is the File Download Node.  It downloads a file from"
		+ "a  URL to a local folder.";
	}

	public String loadSmallIcon() {
		return null;
	}

	public String loadLargeIcon() {
		return null;
	}

	public void migrate(Object tn) {
		FileDownloadNode fileDownloadNode = (FileDownloadNode) tn;
		putAttribute(FILEDOWNLOAD_KEY, fileDownloadNode);
	}

	public void initNewOne() {
		FileDownloadNode fileDownloadNode = new FileDownloadNode();
		putAttribute(FILEDOWNLOAD_KEY, fileDownloadNode);
	}

	public void writeSubXML(PrintWriter pw) {
		FileDownloadNode test = (FileDownloadNode) getAttribute(FILEDOWNLOAD_KEY);
		test.writeSubXML(pw);
	}

	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		FileDownloadNode test = (FileDownloadNode) getAttribute(FILEDOWNLOAD_KEY);
		String onException = (test == null) ? null : test.getErrorNode();

		StepConnection.onError(getName(), onException, this, stepConnections);
	}

	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		FileDownloadNode step = (FileDownloadNode) getAttribute(FILEDOWNLOAD_KEY);
		if (step != null
				&& connection.getType() == StepConnectionType.ON_ERROR) {
			// An ON_ERROR connection that starts from another step leaves this node's error target
			// unchanged.
			if (connection.getSourceStep().equals(getName())) {
				step.setErrorNode(newTargetStep);
			}
		}
	}

	public void stepNameChanged(String oldName, String newName) {
		FileDownloadNode test = (FileDownloadNode) getAttribute(FILEDOWNLOAD_KEY);
		String onException = (test == null) ? null : test.getErrorNode();

		// If no node is stored, onException is null, so equals returns false and the null node is
		// never used.
		if (oldName.equals(onException)) {
			test.setErrorNode(newName);
		}
	}

	public void destroy() {
	}

}
