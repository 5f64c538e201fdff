package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionInfo;
import com.trilead.ssh2.InteractiveCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * One factory per pool key; it also answers keyboard-interactive prompts with its own stored
 * password.
 */
public class TrileadConnectionFactory implements PoolableObjectFactory, InteractiveCallback {
	
	private static Log log = LogFactory.getLog("com.itko.lisa.ext.ssh");
	private static Map<String, GenericObjectPool> poolMap = new HashMap<String, GenericObjectPool>();
	// The pool each lent connection came from, so cleanup finds it even after getConnection dropped it
	private static Map<Connection, ObjectPool> lentMap = new HashMap<Connection, ObjectPool>();
	public final static String STEP_VERSION = "1.2";
	public static final String AUTH_PASSWORD = "Authenticate with Password";
	public static final String AUTH_KEYBOARD = "Authenticate with Keyboard Interactive";
	public static final String AUTH_PUBLIC_KEY = "Authenticate with Public Key";

	public static final String [] AUTH_TYPES = {
	    	AUTH_PASSWORD,
	    	AUTH_KEYBOARD,
	    	AUTH_PUBLIC_KEY
	};
	
	private String hostname;
	private int port;
	private String username;
	private String password;
	private String auth;
	private String privateKey;
	private String privateKeyPass;
	
	// instance vars are set from constructor args
	public TrileadConnectionFactory(String hostname,
			int port,
			String username,
			String password,
			String auth,
			String privateKey,
			String privateKeyPass){
		this.hostname=hostname;
		this.port=port;
		this.username=username;
		this.password=password;
		this.auth=auth;
		this.privateKey=privateKey;
		this.privateKeyPass=privateKeyPass;
	}
	
	/**
	 * Get a pooled connection, creating the pool for this user/host/port/auth and credentials on
	 * first use
	 */
	protected static Connection getConnection(	String tsHostname,
															int tsPort,
															String tsUsername,
															String tsPassword,
															String tsAuth,
															String tsPrivateKey,
															String tsPrivateKeyPass) throws Exception {
		// The pool key holds the port and a hash of password and key material, so a call with another
		// port or other credentials gets a pool and factory of its own.
		String key = tsUsername + "@" + tsHostname + ":" + tsPort + ":" + tsAuth + ":" + Objects.hash(tsPassword, tsPrivateKey, tsPrivateKeyPass);
		GenericObjectPool clientPool;
		synchronized (poolMap) {
			clientPool = poolMap.get(key);
			if (clientPool == null) {
				log.debug("Creating a new() GenericObjectPool and Factory");
				TrileadConnectionFactory factory = new TrileadConnectionFactory(tsHostname, tsPort, tsUsername,tsPassword,tsAuth,tsPrivateKey,tsPrivateKeyPass);
				// At most 5 live connections per key; a sixth borrower blocks with no time limit
				// (maxWait 0), and each borrowed connection is pinged first, so dead ones are
				// destroyed rather than handed out.
				clientPool = new GenericObjectPool(factory,5,GenericObjectPool.WHEN_EXHAUSTED_BLOCK,0,true,false); // maxActive, whenExhaustedAction, maxWait, testOnBorrow, testOnReturn
				poolMap.put(key, clientPool);
			}
		}
		Connection conn = null;
		try {
			// Borrowed outside the lock, so a borrower waiting on a full pool stalls only its key
			conn = (Connection) clientPool.borrowObject();
			synchronized (poolMap) {
				lentMap.put(conn, clientPool);
			}
		} catch (Exception e) {
			log.debug("***** Unable to borrow object");
			// Dropping the pool on a failed borrow makes the next call build a fresh factory and
			// connections; closing it closes its idle ones, and lent ones as they come back.
			synchronized (poolMap) {
				poolMap.remove(key, clientPool);
			}
			clientPool.close();
			throw new TestRunException(e.getMessage(),e);
		}
		return conn;
	}
	
	/**
	 * Return the connection to its pool, or invalidate it
	 */
	protected static void cleanupConnection(Connection conn, String tsHostname, String tsUsername, String tsAuth, boolean invalidate) {
		try {
			String key = tsUsername + "@" + tsHostname + ":" + tsAuth;
			// The pool the connection was lent from; a connection that cannot go back is closed
			ObjectPool clientPool;
			synchronized (poolMap) {
				clientPool = lentMap.remove(conn);
			}
			if(invalidate){
				log.debug("Invalidating connection for: " + key );
				clientPool.invalidateObject(conn);
			}else{
				clientPool.returnObject(conn);
			}
		} catch (Exception e) {
			log.debug(e.getMessage(), e);
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Create a new connection and authenticate it
	 */
	private Connection createNewConnection() throws Exception {
		log.debug("Creating new() Connection for "+ username +"@"+hostname+" using " + auth + " authentication scheme.");
		Connection conn = new Connection(hostname, port);
		
		// prefer the AES counter-mode ciphers; the blowfish ones remain for servers that offer no other
		String[] cipherArr = new String[5];
		cipherArr[0]="aes256-ctr";
		cipherArr[1]="aes192-ctr";
		cipherArr[2]="aes128-ctr";
		cipherArr[3]="blowfish-ctr";
		cipherArr[4]="blowfish-cbc";
		conn.setClient2ServerCiphers(cipherArr);
		conn.setServer2ClientCiphers(cipherArr);
		
		String[] cipers = Connection.getAvailableCiphers();
		String clist ="";
		for (int i = 0; i < cipers.length; i++) {
			clist+="["+cipers[i]+"], ";
		}
		log.debug("Entire list of ciphers available: " + clist);
		
		
		// Cipher lists must be set before connect, since they are only used in the key exchange.
		conn.connect();
		ConnectionInfo cInfo = conn.getConnectionInfo();
		log.debug("Client crypto algorithm: "+cInfo.clientToServerCryptoAlgorithm);
		log.debug("Server crypto algorithm: "+cInfo.serverToClientCryptoAlgorithm);
		
		try{
			boolean isAuthenticated = checkAuth(conn,username);
	
			// A refused login surfaces as an exception so makeObject fails and the pool never
			// holds an unauthenticated connection; the connection is closed first.
			if(isAuthenticated == false)
			{
				String[] remainingAuths = conn.getRemainingAuthMethods(username);
				StringBuffer sbAuths = new StringBuffer();
				
				for (int i = 0; i < remainingAuths.length; i++) {
					sbAuths.append(remainingAuths[i] + "  ");
				}
				
			    throw new IOException("Authentication failed for user: "+username+ " but the other authentication schemes remain: " +sbAuths.toString());
			}
		}catch(Exception ioe){
			log.debug("***** Unable to createNewConnection: "+ioe.getCause());
			conn.close();
			throw new TestRunException(ioe.getMessage(),ioe);
		}
		
		return conn;
	}
	
	/**
	 * Authenticate the connection using the configured auth scheme
	 */
	private boolean checkAuth(Connection conn, String username) throws IOException{
		boolean isAuthenticated = false;
		// Matching is case-insensitive against the AUTH_TYPES labels; any other value returns
		// false, which createNewConnection turns into an authentication failure.
		if(auth.equalsIgnoreCase(AUTH_PASSWORD)){
			isAuthenticated =  conn.authenticateWithPassword(username, password);
		}else if(auth.equalsIgnoreCase(AUTH_KEYBOARD)){
			log.debug("authenticateWithKeyboardInteractive start");
			isAuthenticated = conn.authenticateWithKeyboardInteractive(username, this);
			log.debug("authenticateWithKeyboardInteractive finish");
		}else if(auth.equalsIgnoreCase(AUTH_PUBLIC_KEY)){
			// A null privateKey throws NullPointerException here, which createNewConnection also
			// turns into a closed connection and a TestRunException.
			isAuthenticated = conn.authenticateWithPublicKey(username, privateKey.toCharArray(), privateKeyPass);
		}else{
			log.error("*** Unknown Auth -- This shouldn't ever happen ***");
		}
		return isAuthenticated;
	}
	
	/**
	 * answer every prompt: password prompts get the password, all others an empty reply
	 */
	public String[] replyToChallenge(String name, String instruction, int numPrompts, String[] prompt, boolean[] echo) throws Exception {
		log.debug("replyToChallenge: start");
		// Masked copy so the log shows only the password length, e.g. "abc" logs as "***".
		String asteriskPW = new String("");
		for (int j = 0; j < password.length(); j++) {
			asteriskPW += "*";
		}
		String[] reply = new String[numPrompts];
		for (int i = 0; i < numPrompts; i++) {
			log.debug("replyToChallenge: prompt[" + i + "]=" + prompt[i]);
			String sPrompt = prompt[i];
			sPrompt = sPrompt.toLowerCase().trim();
			
			// Any prompt containing "password" in any case gets the password; all others get an
			// empty reply, so extra factors such as one-time codes are answered blank.
			if(sPrompt.contains("password") ){
				log.debug("This prompt matches the password request: " + sPrompt);
				reply[i] = new String(password);
				log.debug("We put the following in the password field: " + asteriskPW + " len= " + password.length());
			}else{
				reply[i]= new String("");
			}
		}
		log.debug("replyToChallenge: instruction = " + instruction);
		log.debug("replyToChallenge: numPrompts = " + numPrompts);
		for (int i = 0; i < prompt.length; i++) {
			log.debug("replyToChallenge: prompt[" + i + "] = " + prompt[i]);
		}
		for (int i = 0; i < reply.length; i++) {
			String asteriskReply = new String("");
			for (int j = 0; j < reply[i].length(); j++) {
				asteriskReply += "*";
			}
			log.debug("replyToChallenge: reply[" + i + "] = " + asteriskReply + " len=" + reply[i].length());
		}
		for (int i = 0; i < echo.length; i++) {
			log.debug("replyToChallenge: echo[" + i + "] = " + echo[i]);
		}
		return reply;
	}
	
	public void activateObject(Object arg0) throws Exception {
		// do nothing
	}
	public void destroyObject(Object arg0) throws Exception {
		((Connection)arg0).close();
	}
	public Object makeObject() throws Exception {
		Connection conn = createNewConnection();
		return conn;
	}
	public void passivateObject(Object arg0) throws Exception {
	}
	
	/**
	 * Pings the connection; a dead connection fails validation
	 */
	public boolean validateObject(Object arg0) {
		return testConnection( (Connection)arg0);
	}
	
	public static boolean testConnection(Connection conn) {
		try{
			if(conn==null){
				log.warn("The connection object could not be tested because it was null");
				return false;
			}
			conn.ping();
		}catch(IOException ioe){
			log.warn("We failed to validate the SSH Connection!");
			return false;
		}
		return true;
	}
}
