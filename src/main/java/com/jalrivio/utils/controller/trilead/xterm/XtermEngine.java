/*
 * Keeps one interactive shell per user@host:auth key, shared through a static map, and drives it
 * by polling the text that an XtermStreamReader thread collects from the shell's output. connect
 * must run first, since it starts the shell, the reader and the stdin stream that write, runExpect
 * and setUI use. runExpect waits for a prompt, sends a line and returns the screen; logout stops
 * the reader and closes the session.
 */
package com.jalrivio.utils.controller.trilead.xterm;

import com.trilead.ssh2.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XtermEngine implements Serializable{
	
	private static final long serialVersionUID = -4440427733017195597L;
	public static final int STATUS_TERMINAL = 0;
	public static final int STATUS_RECORDING = 1;
	public static final int STATUS_PLAYBACK= 2;
	protected static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh.xterm");
	private static Map<String, XtermEngine> engineMap = new HashMap<String, XtermEngine>();
	private int iEngineStatus;
	private Session sess;
	private OutputStream out;
	private boolean isConnected;
	private XtermUI ui;
	private XtermStreamReader xsReader;
	private String key;
	
	/**
	 * The key leaves out the port, so calls that differ only in port share one engine.
	 */
	public static XtermEngine getEngine(String tsHostname, String tsUsername, String tsAuth){
		String key = tsUsername + "@" + tsHostname + ":" + tsAuth;
		XtermEngine engine = engineMap.get(key);
		if (engine == null) {
			log.debug("XtermEngine was not found in the map, making a new one");
			engine = new XtermEngine(key);
			engineMap.put(key, engine);
		}
		return engine;
	}
	
	public XtermEngine(String key){
		this.key = key;
		log.info("Creating XtermEngine: " + key);
	}
	
	public String getKey(){
		return key;
	}

	public void connect(Session sess) throws IOException{
		this.sess = sess;
		// On a later call only sess changes; the reader and stdin stay bound to the first
		// session's shell.
		if(!isConnected){
			sess.requestPTY("dumb",XtermUI.DEF_WIDTH,XtermUI.DEF_HEIGHT,0,0,null);
			sess.startShell();
			xsReader = new XtermStreamReader(sess.getStdout(),ui);
			xsReader.start();
			out = sess.getStdin();
		}else{
			log.debug("Already connected to session");
		}
		isConnected=true;
	}
	
	public void write(char key){
		try {
			out.write(key);
		} catch (IOException ioe) {
			log.error("Unable to send the key to the terminal", ioe);
		}
	}
	
	public String runExpect(String expect, String cmd, int expectTimeout, int cmdWait ){

		String msg;
		long startTime = System.currentTimeMillis();
		long currentTime = System.currentTimeMillis();
		boolean bFound=false;
		
		// Checks every 10 ms whether the trimmed screen ends with the trimmed prompt;
		// expectTimeout is in milliseconds.
		while(startTime + expectTimeout > currentTime){
			if(xsReader.getScreen().trim().endsWith(expect.trim())){
				bFound = true;
				break;
			}
			try {
				Thread.sleep(10);
				currentTime = System.currentTimeMillis();
			} catch (InterruptedException ie) {
			}
		}
		
		if(bFound) {
			try {
				// Keeps the last expect.length()+1 characters: with a 20-character screen and
				// expect "$ ", the first 17 are deleted and 3 remain.
				xsReader.clearScreenPartial(expect.length());
				out.write(cmd.getBytes());
				// Byte 10 is a newline, which submits the command.
				out.write(10);
				out.flush();
				Thread.sleep(cmdWait);
				// Returns only the output that arrived within cmdWait milliseconds.
				msg = xsReader.getScreen();
			} catch (IOException e) {
				msg = e.toString();
			} catch (InterruptedException ie) {
				msg = ie.toString();
			}
		}else{
			msg = "TIMEOUT: \n\n" + xsReader.getScreen();
		}
		return msg;
	}

	public void logout(){
		log.debug("Engine Logout");
		// an engine whose shell never started has no reader
		if (xsReader != null) {
			xsReader.stopReading();
		}
		sess.close();
		// The engine stays in the map, so a later connect starts a fresh shell.
		isConnected = false;
	}
	
	public void setEngineStatus(int iEngineStatus){
		this.iEngineStatus=iEngineStatus;
	}
	
	public int getEngineStatus(){
		return iEngineStatus;
	}
	
	public void setUI(XtermUI ui){
		log.debug("Adding UI to engine");
		this.ui = ui;
		xsReader.setUI(ui);
	}
	
	public String toString(){
		return "Xterm Engine: "+key;
	}
}
