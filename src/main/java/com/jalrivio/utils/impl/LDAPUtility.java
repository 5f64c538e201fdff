package com.jalrivio.utils.impl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * Wraps a single directory connection for read-only lookups by uid, mail and employee number.
 * Lookup methods swallow NamingException and return an empty string, false or null, so a failed
 * query looks the same as a missing entry.
 */
public class LDAPUtility {

	// -----------------------------------------------------------------------
	//   Local Definitions
	// -----------------------------------------------------------------------
	public static final String L_SEP    = URLEncoder.encode(System.getProperty("line.separator"));
	/**
	 * L_SEP is the URL-encoded line separator, so these banners and the constructor error messages
	 * contain encoded text rather than real line breaks.
	 */
	public static final String ERR_HEAD = "********************************************************************************" + L_SEP +
	      "*" + L_SEP;
	public static final String ERR_FOOT = "*" + L_SEP +
	      "********************************************************************************" + L_SEP;



	// -----------------------------------------------------------------------
	//     Local Fields
	// -----------------------------------------------------------------------
	private DirContext          goDirContext  = null;
	private static final String LDAP_PORT     = "389";

	private static final String FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";
	private static boolean gbTesting     = false;
	/**
	 * Per-instance cursor reused by every query; the query methods are synchronized, so they
	 * cannot overlap on one instance.
	 */
	private NamingEnumeration goFound = null;
	
	
	// ============================================================================
	// ============================================================================
	public LDAPUtility() throws Exception{
		// Anonymous bind to a fixed host on port 389; any failure is rethrown with the environment
		// and cause inside the banner.
		Hashtable loEnv = new Hashtable();
		
		String sUrl = "directory.example";
		String port = LDAP_PORT;
		loEnv.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY_CLASS);
		loEnv.put(Context.PROVIDER_URL, "ldap://" + sUrl + ":" + port);
		loEnv.put(Context.SECURITY_AUTHENTICATION, "none");
		try { goDirContext = new InitialDirContext(loEnv);
		}
		catch (Exception e) {
			String sError = "*  LDAPUtils(ServletContext) " + L_SEP +
			"*      Error: new InitialDirContext() " + L_SEP +
			"*      Env: " + loEnv.toString() + L_SEP +
			"*      Exception: " + e.toString() + L_SEP;
			throw new Exception(ERR_HEAD + sError + ERR_FOOT);
		}   // end of catch
	}
	
	
	public LDAPUtility(String host, String port) throws Exception{
		Hashtable loEnv = new Hashtable();
		
		loEnv.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY_CLASS);
		loEnv.put(Context.PROVIDER_URL, host+":"+port);
		loEnv.put(Context.SECURITY_AUTHENTICATION, "none");
		try { goDirContext = new InitialDirContext(loEnv);
		}
		catch (Exception e) {
			String sError = "*  LDAPUtils(ServletContext) " + L_SEP +
			"*      Error: new InitialDirContext() " + L_SEP +
			"*      Env: " + loEnv.toString() + L_SEP +
			"*      Exception: " + e.toString() + L_SEP;
			throw new Exception(ERR_HEAD + sError + ERR_FOOT);
		}   // end of catch
	}
	
	public void close () {
		closeFound();
		closeCtx();
	}
	/**
	 * Closing does not clear the field, so a later close() calls close again on the same
	 * enumeration; the field is only reset to null when closing fails.
	 */
	private void closeFound() {
		try {
			if (goFound != null)
				goFound.close();
		}
		catch (NamingException e) {goFound = null; }
	}
	private void closeCtx() {
		try {
			if (goDirContext != null) {
				goDirContext.close();
			}
		}
		catch (NamingException e) {goDirContext = null;}
	}
	
	/**
	 * True when at least one entry anywhere under the base has this exact mail value; a search
	 * error also gives false.
	 */
	public synchronized boolean emailExists(String asEmailName) {
		
		boolean lbExists = false;
		
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The value is escaped so that "*" matches only a literal asterisk and cannot widen
			// the filter.
			String lsFilter = "(mail="+escapeFilterValue(asEmailName)+")";
			
			goFound = doSearch(lsFilter, loSC);
			if( goFound != null && goFound.hasMore()) {
				lbExists = true;
			}
			
		} catch (NamingException n){
			lbExists = false;
			
		}
		closeFound();
		return lbExists;
		
	}
	
	
	public synchronized boolean empNumExists(int aiEmpNum) {	
		boolean lbExists = false;
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// An int needs no escaping; negative numbers pass through as written.
			String lsFilter = "(employeenumber="+aiEmpNum+")";
			
			goFound = doSearch(lsFilter, loSC);
			
			if( goFound != null && goFound.hasMore()) {
				lbExists = true;
			}	
		} catch (NamingException e){
			lbExists = false;
		}
		closeFound();
		return lbExists;
	}


	/**
	 * Returns only the first value of a multi-valued attribute, and "" when the entry lacks it.
	 * The cast fails for a binary attribute.
	 */
	private String getAttributeValue(SearchResult aoSR, String asAttName) throws NamingException {
		Attributes loAtts = aoSR.getAttributes();
		if( loAtts.get(asAttName) == null) return "";
		else return (String)loAtts.get(asAttName).get();
	}
	
	/**
	 * Gets the info profile attribute for
	 * the user as requested by asAttName.
	 * If the user is not found by uid, a search on the mail attribute is performed.
	 * 
	 * @param asUserName 
	 * @param asAttName
	 * @return the attribute value, or an empty string if it was not found
	 */   
	public synchronized String getUserAttribute(String asUserName, String asAttName) {
		String lsResult = "";
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String lsFilter = "(uid="+escapeFilterValue(asUserName)+")";
			
			String loAtts[] = {asAttName};
			goFound = doSearch(lsFilter, loSC, loAtts);
			
			// The mail fallback runs without the attribute list; the controls still hold the list
			// set in the previous search, but if that search itself fails, the catch returns "".
			if( goFound != null && !goFound.hasMore()) {
				lsFilter = "(mail="+escapeFilterValue(asUserName)+")";
				goFound = doSearch(lsFilter, loSC);
			}
			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
				lsResult = getAttributeValue(loSR, asAttName);
			}	
		} 
		catch (NamingException n){ lsResult = ""; }
		closeFound();
		return lsResult;
	}
	
	/**
	 * This method get the list of groups that has a user participation
	 * 
	 * @param asUserName - The user name
	 * @param asAttName - The attribute name to search in
	 * @return An arrayList of strings that has the name of the groups in which the user participate  
	 * 
	 */
	public synchronized ArrayList getGroups(String asUserName, String asAttName) {
			
		String sGroupValue;
		ArrayList vResult=new ArrayList();
		String sFilter;
		Attributes answer;
		NamingEnumeration ae;

		try {
			// The name is escaped as a DN value, so a comma or equals sign in it stays part of the
			// name; a null name is caught by the generic catch.
			sFilter="uid="+Rdn.escapeValue(asUserName.trim())+", ou=People, o=com";
			answer=doAttrSearch(sFilter);
			
			for (ae=answer.getAll(); ae.hasMore();){
				Attribute attr = (Attribute)ae.next();
				String attrId = attr.getID();
				if(!attrId.equalsIgnoreCase(asAttName)) continue; // parameter required
				//If the user is in "qgroups"
				for (NamingEnumeration e = attr.getAll(); e.hasMore();){
					sGroupValue=e.next().toString();
					// Only values with "qgroups" past position 0 count. The substring runs from
					// after "cn=" to the character before "ou=", so "cn=1096,ou=qgroups,o=com"
					// gives "1096".
					if(sGroupValue.indexOf("qgroups")>0){ // This user in qgroups, for example: cn=1096,ou=qgroups,o=com -> 1096
						sGroupValue=sGroupValue.substring(sGroupValue.indexOf("cn=")+3,sGroupValue.indexOf("ou=")-1);
						vResult.add(sGroupValue);
					}
				}
				// Stops after the first attribute whose id matches asAttName.
				break;
			} // FOR Answer
		}
		catch(NamingException n) 
		{
			System.out.println(n);
			// Null rather than an empty list tells the caller the lookup failed, as opposed to
			// finding no groups.
			vResult=null;
		}
		catch(Exception e)
		{
			System.out.println(e);
			vResult=null;
		}
		closeFound();
		return vResult;
	}
	
	
	public synchronized String getUserAttribute(int aiEmpNum, String asAttName) {
		String lsReturn = "";
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String lsFilter = "(employeenumber="+aiEmpNum+")";
			String loAtts[] = {asAttName};
			goFound = doSearch(lsFilter, loSC, loAtts);

			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
				lsReturn = getAttributeValue(loSR, asAttName);
				
			}
			// The first match was already consumed by next(), so test output shows only the
			// remaining results.
			if (isTesting()) { printResults(goFound); }
		} catch (NamingException n){ lsReturn = ""; }
		
		closeFound();
		return lsReturn;
	}
	

	/**
	 * A jNDI Search for the members of the given department.
	 * If nothing is found, a search on departmentnumber will be performed.
	 * Both are EXACT MATCH searches.
	 * The matches are only printed in testing mode.
	 * 
	 * @param asDeptNum
	 * @param asAttNames
	 * @return always NULL, the result array is not filled
	 */   
	public synchronized String[][] getDeptMembers(String asDeptNum, String[] asAttNames) {
		String[][] lsResult = null;
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Searches an attribute literally named asDeptNum, then falls back to
			// departmentnumber.
			String lsFilter = "(asDeptNum="+escapeFilterValue(asDeptNum)+")";
			String loAtts[] = asAttNames;
			goFound = doSearch(lsFilter, loSC, loAtts);
			if( goFound != null && !goFound.hasMore()) {
				lsFilter = "(departmentnumber="+escapeFilterValue(asDeptNum)+")";
				goFound = doSearch(lsFilter, loSC);
			}
			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
			}
			if (isTesting()) { printResults(goFound); }
		} 
		catch (NamingException n){ lsResult = null; }
		closeFound();
		return lsResult;
	}
	public synchronized String[][] getLegalHoldMembers(String asLegalHold, String[] asAttNames) {
		String[][] lsResult = null;
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String lsFilter = "(qcStatus="+escapeFilterValue(asLegalHold)+")";
			String loAtts[] = asAttNames;
			goFound = doSearch(lsFilter, loSC, loAtts);
			if( goFound != null && !goFound.hasMore()) {
				// Repeats the same filter; only the requested attribute list is dropped.
				lsFilter = "(qcStatus="+escapeFilterValue(asLegalHold)+")";
				goFound = doSearch(lsFilter, loSC);
			}
			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
			}
			if (isTesting()) { printResults(goFound); }
		} 
		catch (NamingException n){ lsResult = null; }
		closeFound();
		return lsResult;
	}

	public synchronized String getUserFullName(String asUserName){
		String lsReturn = "";
		try {	
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String lsFilter = "(uid="+escapeFilterValue(asUserName)+")";
			String loAtts[] = {"givenname","sn"};
			goFound = doSearch(lsFilter, loSC, loAtts);

			if ( goFound != null && !goFound.hasMore() ) {
				lsFilter = "(mail="+escapeFilterValue(asUserName)+")";
				goFound = doSearch(lsFilter, loSC);
			}
			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
				// Joined with a space, so an entry with neither name gives " " rather than "".
				lsReturn  = getAttributeValue(loSR, loAtts[0]) + " " + getAttributeValue(loSR, loAtts[1]);
			}
		} catch (NamingException n){ lsReturn = ""; }
		
		closeFound();
		return lsReturn;
	}

	public synchronized String getUserFullName(int aiEmpNum) throws Exception {
		String lsReturn = "";
		
		try {
			SearchControls  loSC = new SearchControls();
			loSC.setSearchScope(SearchControls.SUBTREE_SCOPE);
			String lsFilter = "(employeenumber="+aiEmpNum+")";
			String loAtts[] = {"givenname","sn"};
			goFound = doSearch(lsFilter, loSC, loAtts);
			
			if ( goFound != null && goFound.hasMore() ){
				SearchResult loSR = (SearchResult) goFound.next();
				lsReturn  = getAttributeValue(loSR, loAtts[0]) + " " + getAttributeValue(loSR, loAtts[1]);
			}
		} 
		catch (NamingException n){ lsReturn = ""; }
		closeFound();
		return lsReturn;	
	}

	private void setTesting( boolean abTesting ) {
		gbTesting = abTesting;
	}

	private boolean isTesting() {
		return gbTesting;
	}

	// -----------------------------------------------------------------------
	//  Escapes the characters with a special meaning in LDAP search filters
	// -----------------------------------------------------------------------
	private static String escapeFilterValue(String asValue) {
		// null stays null, which puts the text "null" into the filter.
		if (asValue == null) return null;
		StringBuilder loSB = new StringBuilder();
		// Maps the filter metacharacters to their RFC 4515 hex escapes; every other character is
		// copied unchanged.
		for (char c : asValue.toCharArray()) {
			switch (c) {
				case '\\': loSB.append("\\5c"); break;
				case '*':  loSB.append("\\2a"); break;
				case '(':  loSB.append("\\28"); break;
				case ')':  loSB.append("\\29"); break;
				case '\0': loSB.append("\\00"); break;
				default:   loSB.append(c);
			}
		}
		return loSB.toString();
	}

	/**
	 * Method to perform the INTERNAL directory search using jNDI.
	 * The base DN will be set to "o=com" only.
	 * Note: This method requires SearchContols to be intialized and NOT null.
	 * 
	 * @param asFilter
	 * @param aoSC
	 * @return the search results, or null if there is no directory context
	 * @throws NamingException
	 */
	private NamingEnumeration doSearch(String asFilter, SearchControls aoSC) throws NamingException{
		if (goDirContext == null) {return null; }
		else return goDirContext.search("o=com",asFilter,aoSC);
		
	}
	/**
	 * Method to perform the INTERNAL directory search using jNDI.
	 * The base DN will be set to "o=com" only.
	 * Note: This method requires SearchContols to be intialized and NOT null.
	 * 
	 * @param asFilter
	 * @param aoSC
	 * @param aoAtts
	 * @return the search results, or null if there is no directory context
	 * @throws NamingException
	 */
	private NamingEnumeration doSearch(String asFilter, SearchControls aoSC, String[] aoAtts)throws NamingException{
		// Changes the caller's controls, which later doSearch calls without an attribute list
		// reuse.
		aoSC.setReturningAttributes(aoAtts);
		if (goDirContext == null) {return null; }
		else return goDirContext.search("o=com",asFilter,aoSC);
		
	}
	private Attributes doAttrSearch (String asFilter) throws NamingException{
		// Reads attributes of the named DN directly; null when there is no context, which
		// getGroups then hits as a NullPointerException and turns into a null result.
		if (goDirContext == null) {return null; }
		else return goDirContext.getAttributes(asFilter);
		
	}

	// -----------------------------------------------------------------------
	//  Print all the attributes and values of each search result
	// -----------------------------------------------------------------------
	private void printResults(NamingEnumeration aoNE) {
		try {
			SearchResult loSR;
			NamingEnumeration loNE;
			String attName;
			// The inner get() assumes every listed id has a value; a NamingException ends printing
			// silently.
			while( aoNE.hasMoreElements() ) {
				loSR = (SearchResult) aoNE.nextElement();
				Attributes loAtts = loSR.getAttributes();
				loNE = loAtts.getIDs();
				System.out.println("--- LDAPUtility.printResults() ---");
				while( loNE.hasMore() ) {
					attName = (String) loNE.next();
					System.out.println("\t" + attName + " = "+  (String)loAtts.get(attName).get());
				}
			}
		} 
		catch (NamingException n){ }
	}
	
}   // end of class
