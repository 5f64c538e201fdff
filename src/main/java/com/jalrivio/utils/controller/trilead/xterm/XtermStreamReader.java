package com.jalrivio.utils.controller.trilead.xterm;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XtermStreamReader extends Thread {
	protected static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh.xterm");
	private InputStream in;
	private StringBuffer screen;
	private volatile boolean reading;
	private XtermUI ui;

	public XtermStreamReader(InputStream in, XtermUI ui){
		this.in = in;
		screen = new StringBuffer();
		reading = true;
		this.ui = ui;
	}

	public void setUI(XtermUI ui){
		this.ui = ui;
	}	

	public void stopReading(){
		reading = false;
	}
	
	public int getScreenLength(){
		return screen.length();
	}
	
	/**
	 * searches will run with this
	 */
	public String getScreen(){
		return screen.toString();
	}
	
	/**
	 * if the screen is longer than limit, only its last limit characters are returned
	 */
	public String getScreen(int limit){
		if(limit>0 && limit < screen.length()){
			return screen.substring(screen.length()-limit, screen.length());	
		}else{
		 return screen.toString();
		}
	}
	
	public void clearScreen(){
		screen.delete(0,screen.length());
	}
	
	/**
	 * Keeps the last partial+1 characters; e.g. length 10, partial 3 deletes 6 and leaves 4. Does
	 * nothing when partial is at least the screen length.
	 */
	public void clearScreenPartial(int partial){
		if (partial < screen.length()){
			screen.delete(0,screen.length()-partial-1);
		}
	}

	/**
	 * Read the stream, cleanup screen, send to UI
	 */
	public void run(){
		byte[] buf = new byte[8192];
		// stopReading only takes effect after the blocking read returns, so the thread can wait
		// until data or EOF arrives.
		while (reading) {
			try {
				int available = in.read(buf);		
				if (available > 0) {
					String cleaned = cleanScreen(buf,available);
					if(ui!=null){
						ui.appendScreen(cleaned);
					};	
					screen.append(cleaned);
				} else {
					// EOF
					log.debug("EOF");
					break;
				}
			}catch(IOException ioe){
				log.error("Problem in xsReader");
				log.error(ioe);
				// a broken stream fails every later read too
				break;
			}
		}
	}
	
	/**
	 * Escape state is not carried between calls, so a sequence split across two reads leaks its
	 * tail into the screen text.
	 */
	private String cleanScreen(byte[] buf, int len){
		StringBuffer res = new StringBuffer();
		StringBuffer escapeCode = new StringBuffer();
		byte c;
		boolean bEscape=false;
		for(int i = 0;i < len;i++){
			c=buf[i];
			
			if(bEscape){
				escapeCode.append((char)c);
				// An escape sequence ends at its first letter; all its bytes are dropped from the
				// text.
				if(Character.isLetter(c)){
					processCode(escapeCode.toString());
					bEscape=false;
				}
			}else if((c & 0xff) == 0x08){
				// Backspace removes the previous character from this same buffer if it has one;
				// otherwise the last character already on the UI screen.
				if(res.length() > 0){
					res.delete(res.length()-1,res.length());
				} else if(ui!=null){
					ui.backspace();
				}
			}else if((c & 0xff) == 0x1b){
				bEscape = true;
				escapeCode = new StringBuffer();
			}else{
				res.append((char)c);
			}
		}
		return res.toString();
	}
	
	/** any escape handling can be done here***/
	private void processCode(String escapeCode){
		log.debug("ESCAPE CODE: "+escapeCode);
	}
}
