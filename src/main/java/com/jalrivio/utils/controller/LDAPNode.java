/*
 * Runs an LDAP search or an LDAP delete as a test step. initialize reads the step's settings from
 * child elements of its XML definition and checks the required ones, and writeSubXML writes the
 * same tags back. execute passes each setting through the test's parseInState, then calls runLDAP
 * when the transaction text is exactly "LDAP Search" and deleteLDAP for any other value.
 * deleteLDAP asks getSearchDN for the DN of the first match and deletes that entry. Each static
 * worker opens, binds and disconnects its own connection, and returns its outcome as text, with
 * failures written into that text as "Error: ..." instead of thrown; execute stores the text as
 * the step's last response.
 */
package com.jalrivio.utils.controller;

import com.itko.lisa.test.LisaException;
import com.itko.lisa.test.TestCase;
import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestNode;
import com.itko.lisa.test.TestRunException;
import com.itko.util.StrUtil;
import com.itko.util.XMLUtils;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * The fields hold the settings as configured, and execute passes each one through parseInState
 * before use. The string constants are the XML child tag names, and initialize and writeSubXML
 * both use them.
 */
public class LDAPNode extends TestNode {
	private static Log log = LogFactory.getLog(LDAPNode.class);

	private static final String LDAPTXN = "ldaptxn";

	private static final String LDAPHOST = "ldaphost";

	private static final String LDAPPORT = "ldapport";

	private static final String LDAPLOGINDN = "ldaplogindn";

	private static final String LDAPPASSWORD = "ldappassword";

	private static final String LDAPSEARCHBASE = "ldapsearchbase";

	private static final String LDAPSEARCHFILTER = "ldapsearchfilter";

	private static final String LDAPATTRIBUTELIST = "ldapattributelist";
	
	private static final String CURRENTUSER = "currentuser";

	private static final String ERROR_NODE = "onError";

	private String LDAPTxn;
	private String LDAPHost;
	private String LDAPPort;
	private String LDAPLoginDN;
	private String LDAPPassword;
	private String LDAPSearchBase;
	private String LDAPSearchFilter;
	private String LDAPAttributeList;
	private String currentUser;
	private String errorNode;

	public String getTypeName() {
		return "LDAP Node";

	}

	/**
	 * The required set depends on the transaction. "LDAP Search" also needs a filter and an
	 * attribute list. Any other value, a missing one included, needs only the connection, base,
	 * user and onError settings. A failed check throws TestDefException, so the step is rejected
	 * when it is loaded rather than when it runs.
	 */
	public void initialize(TestCase tc, Element source) throws TestDefException {

		LDAPTxn = XMLUtils.findChildGetItsText(source, LDAPTXN);

		LDAPHost = XMLUtils.findChildGetItsText(source, LDAPHOST);
		LDAPPort = XMLUtils.findChildGetItsText(source, LDAPPORT);
		LDAPLoginDN = XMLUtils.findChildGetItsText(source, LDAPLOGINDN);
		LDAPPassword = XMLUtils.findChildGetItsText(source, LDAPPASSWORD);
		LDAPSearchBase = XMLUtils.findChildGetItsText(source, LDAPSEARCHBASE);
		LDAPSearchFilter = XMLUtils.findChildGetItsText(source,
				LDAPSEARCHFILTER);
		LDAPAttributeList = XMLUtils.findChildGetItsText(source,
				LDAPATTRIBUTELIST);
		currentUser = XMLUtils.findChildGetItsText(source, CURRENTUSER);
		errorNode = XMLUtils.findChildGetItsText(source, ERROR_NODE);

		log.debug("LDAPTxn ="+LDAPTxn);
		// The comparison is exact and case-sensitive. execute repeats it on the resolved value, so
		// a transaction supplied through state can take a different branch from the one checked
		// here.
		if (LDAPTxn != null && LDAPTxn.equals("LDAP Search")) {
			if (StrUtil.isEmpty(LDAPHost) || StrUtil.isEmpty(LDAPPort)
					|| StrUtil.isEmpty(LDAPLoginDN)
					|| StrUtil.isEmpty(LDAPPassword)
					|| StrUtil.isEmpty(LDAPSearchBase)
					|| StrUtil.isEmpty(LDAPSearchFilter)
					|| StrUtil.isEmpty(LDAPAttributeList)
					|| StrUtil.isEmpty(currentUser)
					|| StrUtil.isEmpty(errorNode)) {
				throw new TestDefException("We host, path, file, and onError.",
						null);
			}
		} else {
			if (StrUtil.isEmpty(LDAPHost) || StrUtil.isEmpty(LDAPPort)
					|| StrUtil.isEmpty(LDAPLoginDN)
					|| StrUtil.isEmpty(LDAPPassword)
					|| StrUtil.isEmpty(LDAPSearchBase)
					|| StrUtil.isEmpty(currentUser)
					|| StrUtil.isEmpty(errorNode)) {
				throw new TestDefException("We host, path, file, and onError.",
						null);
			}
		}
	}

	/**
	 * Writes the tags that initialize reads, so a saved step reloads with the same settings; the
	 * password is written as it is stored.
	 */
	public void writeSubXML(PrintWriter pw) {
		// Write out our data.
		XMLUtils.streamTagAndChild(pw, LDAPTXN, LDAPTxn);
		XMLUtils.streamTagAndChild(pw, LDAPHOST, LDAPHost);
		XMLUtils.streamTagAndChild(pw, LDAPPORT, LDAPPort);
		XMLUtils.streamTagAndChild(pw, LDAPLOGINDN, LDAPLoginDN);
		XMLUtils.streamTagAndChild(pw, LDAPPASSWORD, LDAPPassword);
		XMLUtils.streamTagAndChild(pw, LDAPSEARCHBASE, LDAPSearchBase);
		XMLUtils.streamTagAndChild(pw, LDAPSEARCHFILTER, LDAPSearchFilter);
		XMLUtils.streamTagAndChild(pw, LDAPATTRIBUTELIST, LDAPAttributeList);
		XMLUtils.streamTagAndChild(pw, CURRENTUSER, currentUser);
		XMLUtils.streamTagAndChild(pw, ERROR_NODE, errorNode);
	}

	/**
	 * Perform LDAPRequest.
	 */

	public void execute(TestExec ts) throws TestRunException {

		// log info in the event monitor
		ts.raiseEvent(26, getName(),
				buildNameRequest());

		String responseString = "";

		try {

			// The filter and attribute list are resolved even for a delete, because deleteLDAP
			// hands them to getSearchDN to find the entry it will remove.
			final String pLDAPTxn = ts.parseInState(LDAPTxn);
			final String pLDAPHost = ts.parseInState(LDAPHost);
			final String pLDAPPort = ts.parseInState(LDAPPort);
			final String pLDAPLoginDN = ts.parseInState(LDAPLoginDN);

			final String pLDAPPassword = ts.parseInState(LDAPPassword);
			final String pLDAPSearchBase = ts.parseInState(LDAPSearchBase);

			String pLDAPSearchFilter = null;
			String pLDAPAttributeList = null;

			pLDAPSearchFilter = ts.parseInState(LDAPSearchFilter);
			pLDAPAttributeList = ts.parseInState(LDAPAttributeList);

			final String pCurrentUser = ts.parseInState(currentUser);
			log.debug("------------ Test Case: " + ts.getTestCase().getName()
					+ " STEP: " + ts.getCurrentNodeName() + " LDAPNode -------------------------");

			/* Start Time of LDAP Connection */
			long start = System.currentTimeMillis();
			// Only the resolved text "LDAP Search" selects a search. Any other resolved value,
			// null included, leads to deleteLDAP.
			if (pLDAPTxn != null && pLDAPTxn.equals("LDAP Search")) {
				// runLDAP and deleteLDAP catch their own exceptions and return "Error: ..." text.
				// An LDAP failure therefore arrives here as an ordinary response, and it reaches
				// neither the catch below nor the onError step.
				responseString = runLDAP(pLDAPHost, pLDAPPort, pLDAPLoginDN,
						pLDAPPassword, pLDAPSearchBase, pLDAPSearchFilter,
						pLDAPAttributeList, pCurrentUser);
				log.debug("Calling runLDAP(" + pLDAPHost + ", " + pLDAPPort
						+ ", " + pLDAPLoginDN + ", " + "****" + ", "
						+ pLDAPSearchBase + ", " + pLDAPSearchFilter + ", "
						+ pLDAPAttributeList + ", " + pCurrentUser + ")");

			} else {
				log.debug("Perform LDAP Delete");
				log.debug("In LDAP Delete DNFROMSEARCH is "+ ts.getStateValue("DNFROMSEARCH"));
				responseString = deleteLDAP(pLDAPHost, pLDAPPort, pLDAPLoginDN,
						pLDAPPassword, pLDAPSearchBase, pLDAPSearchFilter,
						pLDAPAttributeList, pCurrentUser);
				log.debug("Calling deleteLDAP(" + pLDAPHost + ", " + pLDAPPort
						+ ", " + pLDAPLoginDN + ", " + "****" + ", "
						+ pLDAPSearchBase + ", " + pLDAPSearchFilter + ", "
						+ pLDAPAttributeList + ", " + pCurrentUser + ")");

			}

			/* End time of LDAP Connection */
			long stop = System.currentTimeMillis();

			/* Calculate Time difference */
			log.debug("Execution time: " + String.valueOf(stop - start)+ " ms");
			// The elapsed time logged above and raised below covers the whole worker call,
			// connecting and binding included. For a delete it also covers the separate connection
			// that getSearchDN opens.
			log.debug("Response: " + responseString);
			log.debug("------------ END-LDAP -------------------------");

			// raise response time with Stop-Start
			ts.raiseEvent(18, getName(), String
					.valueOf(stop - start));

			/********* SAVE RESPONSE TO STATE *********/
			ts.setLastResponse(responseString); // save response data

		} catch (Exception e) {
			// Reached only for failures outside the workers, such as in parseInState or
			// raiseEvent. The step then goes to the configured onError step, and the message
			// becomes the last response.
			String msg = LisaException.exceptionToString(getTypeName(),
					"Error performing LDAP Request", getName(), e);
			ts.raiseEvent(13, getName(), msg);
			ts.setNextNode(errorNode);
			ts.setLastResponse(msg);
		}
	}

	/**
	 * For each matching entry, appends a newline, the DN and "  Attributes: ", then for each
	 * attribute four spaces, its name, and "-value" for each value. An entry "cn=a,o=x" with cn=a
	 * and mail=b gives "\ncn=a,o=x  Attributes:     cn-a    mail-b". With no matches the result is
	 * "". Errors add "Error: " plus the exception text, so one result can mix entries and errors.
	 */
	public static String runLDAP(String pLDAPHost, String pLDAPPort,
			String pLDAPLoginDN, String pLDAPPassword, String pLDAPSearchBase,
			String pLDAPSearchFilter, String pLDAPAttributeList,
			String pCurrentUser) {
		String responseString = "";
		String userIDString = "";

		try {
			// Create an instance of the connection object
			LDAPConnection lc = new LDAPConnection();

			// assign the port to be used by the connection object
			log.debug("runLDAP pLDAPHost ="+pLDAPHost);
			log.debug("runLDAP pLDAPPort ="+pLDAPPort);
			log.debug("LDAPConnection.DEFAULT_PORT ="+LDAPConnection.DEFAULT_PORT);
			log.debug("LDAPConnection.LDAP_V3 ="+LDAPConnection.LDAP_V3);
			log.debug("pLDAPLoginDN ="+pLDAPLoginDN);
			log.debug("pLDAPPassword.getBytes(UTF8) ="+pLDAPPassword.getBytes("UTF8"));
			// An empty port string selects LDAPConnection.DEFAULT_PORT. A non-numeric one makes
			// parseInt throw NumberFormatException before any connection is made, and the generic
			// catch turns it into "Error: ..." text.
			int port_ = pLDAPPort.equalsIgnoreCase("") ? LDAPConnection.DEFAULT_PORT : Integer.parseInt(pLDAPPort);
			log.debug("port_ = "+port_);

			// port_ already holds the same choice, so both branches connect to the same port.
			if (pLDAPPort.equalsIgnoreCase("")) {
				log.debug("IN IF LOOP");
				lc.connect(pLDAPHost, LDAPConnection.DEFAULT_PORT);
			} else {
				log.debug("IN ELSE LOOP POrt is ="+port_);
				lc.connect(pLDAPHost, port_);
				
			}
			log.debug("AFTER IN ELSE LOOP Port is =");

			// Attempt to authenticate to the server using a simple bind
			lc.bind(LDAPConnection.LDAP_V3, pLDAPLoginDN, pLDAPPassword
					.getBytes("UTF8"));
			// Get the list of attributes from the string separate by comma
			// setup of the index
			String[] attrList = null;
			int idx = 0;
			int tokenCount = 0;
			String words[] = new String[100]; // room for up to 100 attribute names
			// Tokens are trimmed, so "cn, mail" asks for "cn" and "mail".
			StringTokenizer st = new StringTokenizer(pLDAPAttributeList, ",");
			// StringTokenizer merges adjacent delimiters, so "cn,,mail" counts as 2 tokens. When
			// there are no tokens at all, attrList stays null when it is passed to search.
			tokenCount = st.countTokens();
			if (tokenCount > 0) {
				attrList = new String[tokenCount];
			}

			log.debug("Number of tokens = " + tokenCount);

			// if tokens are greater than zero
			while (st.hasMoreTokens()) {
				// With more than 100 tokens the words array overflows, and the
				// ArrayIndexOutOfBoundsException is returned as "Error: ..." text.
				words[idx] = st.nextToken().trim();
				idx++;
			}

			// Copies the names into attrList, which is sized exactly to tokenCount, so the search
			// receives no null slots.
			for (idx = 0; idx < tokenCount; idx++) {
				log.debug(words[idx]);
				attrList[idx] = words[idx];
			}

			// Search for all entries in the directory with the attributes
			LDAPSearchResults searchResults = lc.search(pLDAPSearchBase,
					LDAPConnection.SCOPE_SUB, pLDAPSearchFilter, attrList,
					false);

			// Loop on results until finished
			while (searchResults.hasMore()) {
				LDAPEntry nextEntry = null;

				try {
					// On a failed read, LDAP_TIMEOUT or CONNECT_ERROR stops reading all remaining
					// results, and any other result code skips only that entry. Either way the
					// error text stays in the response.
					nextEntry = searchResults.next();
				} catch (LDAPException e) {
					responseString = responseString + "Error: "
							+ e.toString();
					// Exception is thrown, go for next entry
					if (e.getResultCode() == LDAPException.LDAP_TIMEOUT
							|| e.getResultCode() == LDAPException.CONNECT_ERROR)
						break;
					else
						continue;
				}

				// Each entry begins with "\n", so a response with at least one entry starts with a
				// newline.
				responseString = responseString + "\n" + nextEntry.getDN();
				responseString=responseString +"  Attributes: ";
				LDAPAttributeSet attributeSet = nextEntry.getAttributeSet();
				Iterator allAttributes = attributeSet.iterator();

				// Set when the entry has objectclass adminUserPrefs; the attribute name matches in
				// any case, the value exactly.
				String headOfHouse = "false";

				while (allAttributes.hasNext()) {
					LDAPAttribute attribute = (LDAPAttribute) allAttributes
							.next();
					String attributeName = attribute.getName();
					responseString = responseString + "    " + attributeName;
					Enumeration allValues = attribute.getStringValues();
					if (allValues != null) {
						while (allValues.hasMoreElements()) {
							String Value = (String) allValues.nextElement();
							// Values that are not LDIF-safe are Base64-encoded from their bytes in
							// the platform default charset. For those values, the objectclass
							// check below sees the encoded form.
							if (com.novell.ldap.util.Base64.isLDIFSafe(Value)) {
								responseString = responseString + "-" + Value;
							} else {
								Value = com.novell.ldap.util.Base64
										.encode(Value.getBytes());
								responseString = responseString + "-" + Value;
							}

							// check to add a new attr HeadOfHouseHold
							if (attributeName != null
									&& attributeName.trim().equalsIgnoreCase("objectclass")
									&& Value != null
									&& Value.trim().equals("adminUserPrefs")) {
								headOfHouse = "true";
							}
						}
					}
				}
				// Add HeadOfHouse true or false
				if (headOfHouse != null && headOfHouse.equals("true")) {
					// The marker follows the last value with no separator. If objectclass is the
					// last attribute and adminUserPrefs its last value, the text ends
					// "...objectclass-adminUserPrefsHeadOfHousehold-true".
					responseString = responseString
							+ "HeadOfHousehold" + "-" + "true";
				}

			}

			lc.disconnect();
		} catch (LDAPException e) {
			// Anything thrown by connect, bind, search or port parsing ends the work. The text
			// gathered so far is kept, and the error is appended to it.
			responseString = responseString + "Error: " + e.toString();
		} catch (Exception e) {
			responseString = responseString + "Error: " + e.toString();
		}
		log.debug("runLDAP - responseString =" + responseString);
		return responseString;
	}

	// Deletes the first entry matching the search filter.
	public static String deleteLDAP(String pLDAPHost, String pLDAPPort,
			String pLDAPLoginDN, String pLDAPPassword, String pLDAPSearchBase,
			String pLDAPSearchFilter, String pLDAPAttributeList,
			String pCurrentUser) {
		String responseString = "";
		String userIDString = "";

		try {
			// Create an instance of the connection object
			LDAPConnection lc = new LDAPConnection();

			// assign the port to be used by the connection object
			log.debug("deleteLDAP pLDAPHost ="+pLDAPHost);
			log.debug("deleteLDAP pLDAPPort ="+pLDAPPort);
			log.debug("LDAPConnection.DEFAULT_PORT ="+LDAPConnection.DEFAULT_PORT);
			log.debug("LDAPConnection.LDAP_V3 ="+LDAPConnection.LDAP_V3);
			log.debug("deleteLDAP pLDAPLoginDN ="+pLDAPLoginDN);
			log.debug("deleteLDAP pLDAPSearchBase ="+pLDAPSearchBase);
			log.debug("deleteLDAP pLDAPSearchFilter ="+pLDAPSearchFilter);
			log.debug("deleteLDAP pLDAPAttributeList ="+pLDAPAttributeList);
			log.debug("deleteLDAP pLDAPPassword.getBytes(UTF8) ="+pLDAPPassword.getBytes("UTF8"));
			// Uses the same port rule as runLDAP: an empty string selects the default port, and
			// non-numeric text ends as "Error: ..." text.
			int port_ = pLDAPPort.equalsIgnoreCase("") ? LDAPConnection.DEFAULT_PORT : Integer.parseInt(pLDAPPort);
			log.debug("deleteLDAP port_ = "+port_);

			if (pLDAPPort.equalsIgnoreCase("")) {
				log.debug("deleteLDAP IN IF LOOP");
				lc.connect(pLDAPHost, LDAPConnection.DEFAULT_PORT);
			} else {
				log.debug("deleteLDAP IN ELSE LOOP POrt is ="+port_);
				lc.connect(pLDAPHost, port_);
				
			}
			log.debug("deleteLDAP AFTER IN ELSE LOOP POrt is =");
			
			// getSearchDN opens, binds and closes its own connection with the same settings. It is
			// called after lc is connected but before lc is bound, so lc's bind below serves only
			// the delete.
			String searchDN = getSearchDN(pLDAPHost, pLDAPPort, pLDAPLoginDN,pLDAPPassword, pLDAPSearchBase, pLDAPSearchFilter,pLDAPAttributeList, pCurrentUser);

			// Attempt to authenticate to the server using a simple bind
			lc.bind(LDAPConnection.LDAP_V3, pLDAPLoginDN, pLDAPPassword.getBytes("UTF8"));
			
			// getSearchDN reports failures as "Error: ..." text rather than an empty string; that
			// text is the response, and nothing is deleted.
			if (searchDN != null && searchDN.contains("Error: ")) {
				responseString = responseString + searchDN;
			}
			else if ((searchDN != null)&&(!searchDN.equals(""))){
				// Removes only that single entry. If the server refuses, the LDAPException becomes
				// "Error: ..." text, and the PASS line is not added.
				lc.delete(searchDN);
				responseString = responseString + "\n Entry: "+searchDN+" was deleted. PASS";
			}
			else {
				responseString = responseString + "\n searchDN obtained is NULL."+"FAIL";
			}
			
			log.debug("deleteLDAP - responseString =" + responseString);
			lc.disconnect();
		} catch (LDAPException e) {
			responseString = responseString + "Error: " + e.toString();
		} catch (Exception e) {
			responseString = responseString + "Error: " + e.toString();
		}

		return responseString;
	}
	
	// Returns the DN of the first entry matching the search filter.
	public static String getSearchDN(String pLDAPHost, String pLDAPPort,
			String pLDAPLoginDN, String pLDAPPassword, String pLDAPSearchBase,
			String pLDAPSearchFilter, String pLDAPAttributeList,
			String pCurrentUser) {
		// toReturn starts as "", so a search with no matches and no errors returns "", which
		// deleteLDAP treats as nothing found.
		String responseString = "";
		String userIDString = "";
		String toReturn = "";
		
		try {
			// Create an instance of the connection object
			LDAPConnection lc = new LDAPConnection();

			// assign the port to be used by the connection object
			log.debug("getSearchDN pLDAPHost ="+pLDAPHost);
			log.debug("getSearchDN pLDAPPort ="+pLDAPPort);
			log.debug("getSearchDN.DEFAULT_PORT ="+LDAPConnection.DEFAULT_PORT);
			log.debug("LDAPConnection.LDAP_V3 ="+LDAPConnection.LDAP_V3);
			log.debug("pLDAPLoginDN ="+pLDAPLoginDN);
			log.debug("pLDAPPassword.getBytes(UTF8) ="+pLDAPPassword.getBytes("UTF8"));
			int port_ = pLDAPPort.equalsIgnoreCase("") ? LDAPConnection.DEFAULT_PORT : Integer.parseInt(pLDAPPort);
			log.debug("port_ = "+port_);

			if (pLDAPPort.equalsIgnoreCase("")) {
				log.debug("IN IF LOOP");
				lc.connect(pLDAPHost, LDAPConnection.DEFAULT_PORT);
			} else {
				log.debug("IN ELSE LOOP POrt is ="+port_);
				lc.connect(pLDAPHost, port_);
				
			}
			log.debug("AFTER IN ELSE LOOP POrt is =");

			// Attempt to authenticate to the server using a simple bind
			lc.bind(LDAPConnection.LDAP_V3, pLDAPLoginDN, pLDAPPassword
					.getBytes("UTF8"));
			// Get the list of attributes from the string separate by comma
			// setup of the index
			String[] attrList = null;
			int idx = 0;
			int tokenCount = 0;
			String words[] = new String[100]; // room for up to 100 attribute names
			StringTokenizer st = new StringTokenizer(pLDAPAttributeList, ",");
			tokenCount = st.countTokens();
			if (tokenCount > 0) {
				attrList = new String[tokenCount];
			}

			log.debug("Number of tokens = " + tokenCount);

			// if tokens are greater than zero
			while (st.hasMoreTokens()) {
				words[idx] = st.nextToken().trim();
				idx++;
			}

			for (idx = 0; idx < tokenCount; idx++) {
				log.debug(words[idx]);
				attrList[idx] = words[idx];
			}

			// Search for all entries in the directory with the attributes
			LDAPSearchResults searchResults = lc.search(pLDAPSearchBase,
					LDAPConnection.SCOPE_SUB, pLDAPSearchFilter, attrList,
					false);

			// Loop on results until finished
			while (searchResults.hasMore()) {
				LDAPEntry nextEntry = null;

				try {
					nextEntry = searchResults.next();
				} catch (LDAPException e) {
					// kept in the result unless a later entry reads, so a failure is not a no-match
					toReturn = toReturn + "Error: "
							+ e.toString();
					// Exception is thrown, go for next entry
					if (e.getResultCode() == LDAPException.LDAP_TIMEOUT
							|| e.getResultCode() == LDAPException.CONNECT_ERROR)
						break;
					else
						continue;
				}
				// break stops at the first entry that reads successfully, so later matches are
				// never fetched. Search order decides which DN is returned.
				toReturn = nextEntry.getDN();
				break;

			}

			lc.disconnect();
		} catch (LDAPException e) {
			// The error is appended to whatever toReturn already held, which can be a DN found
			// before a later step failed. For example, a failed disconnect gives "cn=a,o=x"
			// followed by "Error: ...". deleteLDAP then sees "Error: " and deletes nothing.
			toReturn = toReturn + "Error: " + e.toString();
		} catch (Exception e) {
			toReturn = toReturn + "Error: " + e.toString();
		}
		log.debug("getSearchDN - toReturn =" + toReturn);
		return toReturn;
	}
	

	// this builds the request value that is sent to the event monitor
	private String buildNameRequest() {
		// Uses the stored field text, not the values execute resolves. The password label is
		// written with no value after it, so the event never carries the password.
		StringBuffer sb = new StringBuffer(256);

		sb.append("LDAP: host-");
		sb.append(LDAPHost).append(", port-").append(LDAPPort).append(", Login-");
		sb.append(LDAPLoginDN).append(", password-").append(", SearchBase-");
		sb.append(LDAPSearchBase);
		sb.append(", Filter-");
		sb.append(LDAPSearchFilter).append(", attr-");
		sb.append(LDAPAttributeList);
		sb.append(", user-");
		sb.append(currentUser);

		String s = sb.toString();

		return s;
	}

	/**
	 * The setters change only the stored text. A new value takes effect the next time execute
	 * resolves it, and writeSubXML saves it.
	 */
	public String getLDAPTxn() {
		return LDAPTxn;
	}

	public void setLDAPTxn(String ldaptxn) {
		this.LDAPTxn = ldaptxn;
	}

	public String getLDAPHost() {
		return LDAPHost;
	}

	public void setLDAPHost(String ldaphost) {
		this.LDAPHost = ldaphost;
	}

	public String getLDAPPort() {
		return LDAPPort;
	}

	public void setLDAPPort(String ldapport) {
		this.LDAPPort = ldapport;
	}

	public String getLDAPLoginDN() {
		return LDAPLoginDN;
	}

	public void setLDAPLoginDN(String ldaplogindn) {
		this.LDAPLoginDN = ldaplogindn;
	}

	public String getLDAPPassword() {
		return LDAPPassword;
	}

	public void setLDAPPassword(String ldappassword) {
		this.LDAPPassword = ldappassword;
	}

	public String getLDAPSearchBase() {
		return LDAPSearchBase;
	}

	public void setLDAPSearchBase(String ldapsearchbase) {
		this.LDAPSearchBase = ldapsearchbase;
	}

	public String getLDAPSearchFilter() {
		return LDAPSearchFilter;
	}

	public void setLDAPSearchFilter(String ldapsearchfilter) {
		this.LDAPSearchFilter = ldapsearchfilter;
	}

	public String getLDAPAttributeList() {
		return LDAPAttributeList;
	}

	public void setLDAPAttributeList(String ldapattributelist) {
		this.LDAPAttributeList = ldapattributelist;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String curUser) {
		this.currentUser = curUser;
	}

	public String getErrorNode() {
		return errorNode;
	}

	/**
	 * Called by the editor controller when the onError connection is retargeted or the target step
	 * is renamed.
	 */
	public void setErrorNode(String errorNode) {
		this.errorNode = errorNode;
	}

}
