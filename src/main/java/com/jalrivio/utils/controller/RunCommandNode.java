package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.impl.CommandLineUtils;
import com.jalrivio.utils.model.RunCommandDataObject;

import java.io.PrintWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/*************************************************************
 * RunCommand:
 *		write the xml for this node
 *		run the command
 *		save the result for future consumers
 * 
 * Model node for the RunCommand node.  
 *
 */
public class RunCommandNode extends TestNode {
	/**
	 * Shared by every instance, so log lines from all RunCommand steps go to one category.
	 */
	protected static Log cat = LogFactory.getLog(RunCommandNode.class);
	private static final String COMMAND = "command";
	private static final String COMMAND_PATH = "commandPath";
	private static final String ERROR_NODE = "onError";
	private String command;
	private String commandPath;
	private String errorNode;

	/**
	 * @return the type as shown in Lisa
	 */
	public String getTypeName() {
		return "Command Line Utility";
	}


	/**
	 * pull out the command, command path and error node from the XML setup file
	 */
	public void initialize(TestCase test, Element node) throws TestDefException {
		command = XMLUtils.findChildGetItsText(node, COMMAND);
		commandPath = XMLUtils.findChildGetItsText(node, COMMAND_PATH);
		errorNode = XMLUtils.findChildGetItsText(node, ERROR_NODE);		

		// Both the command and its path are required at load time; the on-error target may be
		// absent.
		if (StrUtil.isEmpty(command) || StrUtil.isEmpty(commandPath) ) 
			throw new TestDefException("No input parameters.", null);
	}

	

	/**
	 * put out XML for the command, command path and the on-error node.
	 */
	public void writeSubXML(PrintWriter pw) {
		XMLUtils.streamTagAndChild(pw, COMMAND, command);
		XMLUtils.streamTagAndChild(pw, COMMAND_PATH, commandPath);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}


	/**
	 * Run the command and save the result.
	 */
	public void execute(TestExec ts) throws TestRunException {
		try {			
			// Properties in the stored text are resolved against the current test state on each
			// run, so the same step can run different commands.
			String pCommand = ts.parseInState(this.command);
			cat.debug("Command: " + pCommand);
			
			String pCommandPath = ts.parseInState(this.commandPath);
			cat.debug("CommandPath: " + pCommandPath);

			// do the run and get the result
			long start = System.currentTimeMillis();
			boolean dataResponse = CommandLineUtils.runCommandLine(pCommandPath, pCommand);
			long stop = System.currentTimeMillis();
			// The elapsed milliseconds are measured around the command run only, not around
			// property parsing or saving.
			ts.raiseEvent(18, getName(), String.valueOf(stop - start));				

			// save the result
			RunCommandDataObject jdo = new RunCommandDataObject(dataResponse);
			// The last response and the saved node response both hold the result object, so later
			// steps can read either.
			ts.setLastResponse(jdo.toString());
			cat.debug(jdo.toString());
			ts.saveNodeResponse(getTypeName(), jdo);
		} catch (Exception ioe) {
			String msg = LisaException.exceptionToString(getTypeName(), "Error doing command line run", getName(), ioe);
			ts.raiseEvent(17, getName(), msg);
			// If no on-error step was configured this passes a null target.
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public String getCommandPath() {
		return commandPath;
	}
	public void setCommandPath(String commandPath) {
		this.commandPath = commandPath;
	}
	public String getErrorNode() {
		return errorNode;
	}
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}
	
	
}
