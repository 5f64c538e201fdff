/*
 * Holds a ZipFileNode in the editor under ZIPFILE_KEY and passes XML output and error-step
 * bookkeeping to it. Either migrate or initNewOne must store the node before other methods read
 * it. The node's error target is where its execute jumps when gzipping throws.
 * gatherOtherConnections reports that target as an on-error link, secondaryStepReferenceChanged
 * retargets it, and stepNameChanged renames it.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;

import java.io.PrintWriter;
import java.util.Collection;

/**
 * This class will control the ZipFileNode
 */
public class ZipFileUtilNodeController extends TestNodeInfo implements StepNameChangeListener {

	public static final String ZIPFILE_KEY = "zipfile.key";

	public String getEditorName() {
		return "ZIPFILE";
	}

	public String getHelpString() {
		return "This is the GZIP File Utility Node.  It uses gzip compression to zip your source file to the destination zip.";
	}

	public String loadSmallIcon() {
		return null;
	}

	public String loadLargeIcon() {
		return null;
	}

	public void migrate(Object objectToInfoize) {
		ZipFileNode encoder = (ZipFileNode) objectToInfoize;
		putAttribute(ZIPFILE_KEY, encoder);

	}

	public void initNewOne() {
		ZipFileNode encoder = new ZipFileNode();
		putAttribute(ZIPFILE_KEY, encoder);

	}

	public void writeSubXML(PrintWriter pw) {
		ZipFileNode encoder = (ZipFileNode) getAttribute(ZIPFILE_KEY);

		encoder.writeSubXML(pw);
	}

	public void gatherOtherConnections(Collection<StepConnection> stepConnections) {
		ZipFileNode encoder = (ZipFileNode) getAttribute(ZIPFILE_KEY);

		// A missing node yields a null target, which is passed on to StepConnection.onError
		// unchanged.
		String onException = encoder == null ? null : encoder.getErrorNode();
		StepConnection.onError(getName(), onException, this, stepConnections);

	}

	public void secondaryStepReferenceChanged(StepConnection connection, String newTargetStep) {
		ZipFileNode step = (ZipFileNode) getAttribute(ZIPFILE_KEY);
		if (step == null) {

			return;
		}

		if (connection.getType() == StepConnectionType.ON_ERROR && connection.getSourceStep().equals(getName())) {
			step.setErrorNode(newTargetStep);
		}
	}

	public void stepNameChanged(String oldName, String newName) {
		ZipFileNode encoder = (ZipFileNode) getAttribute(ZIPFILE_KEY);
		String onException = encoder == null ? null : encoder.getErrorNode();

		// Because equals is called on oldName, a null error target never matches. With the target
		// "Fail", renaming "Fail" to "Abort" sets the target to "Abort".
		if (oldName.equals(onException)) {
			encoder.setErrorNode(newName);
		}

	}
	
	public void destroy() {

	}

}
