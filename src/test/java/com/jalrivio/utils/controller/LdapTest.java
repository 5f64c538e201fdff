/*
 * Starts one in-memory LDAP directory for the whole class, with an admin bind and a few person
 * entries, and runs LDAPNode, SearchLDAPNode, SearchLDAP and LDAPUtility against it. All tests
 * share the one server, so an entry a test adds or deletes stays changed for later tests.
 */
package com.jalrivio.utils.controller;

import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.test.TestDefException;
import com.jalrivio.utils.TestSupport.Exec;
import com.jalrivio.utils.impl.LDAPUtility;
import com.jalrivio.utils.impl.SearchLDAP;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * LDAPNode and the directory user search against an in-memory directory on 127.0.0.1:389, which the
 * test JVM's hosts file also names directory.example.
 */
class LdapTest {

    private static InMemoryDirectoryServer server;

    @BeforeAll
    static void startServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=com");
        // With the schema off, entries may carry attributes such as qcStatus and memberOf without
        // any class defining them.
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=admin", "adminpw");
        // A fixed port 389, since the no-argument LDAPUtility and SearchLDAP below reach the
        // directory without being given a port.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"), 389, null));
        server = new InMemoryDirectoryServer(config);
        server.add("dn: o=com", "objectClass: organization", "o: com");
        server.add("dn: ou=People,o=com", "objectClass: organizationalUnit", "ou: People");
        server.add("dn: uid=ann,ou=People,o=com", "objectClass: person", "uid: ann", "cn: Ann", "mail: ann@example.com", "qcStatus: lhold");
        server.add("dn: uid=bob,ou=People,o=com", "objectClass: person", "uid: bob", "cn: Bob", "mail: bob@example.com");
        server.add("dn: uid=sampleuser,ou=People,o=com", "objectClass: person", "uid: sampleuser", "cn: Sample", "qcStatus: LHOLD");
        // The backslash escapes the comma inside the uid value, so the entry's name is smith, j;
        // the lookup below passes that name unescaped.
        server.add("dn: uid=smith\\, j,ou=People,o=com", "objectClass: person", "uid: smith, j", "cn: Smith",
            "memberOf: cn=1096,ou=qgroups,o=com");
        server.startListening();
    }

    @AfterAll
    static void stopServer() {
        server.shutDown(true);
    }

    /**
     * txn selects the operation; the node binds as cn=admin with the given password and asks for
     * cn and mail, and the answer is the last response as text, "null" if none was set.
     */
    private static String ldapNode(String txn, String password, String filter) throws Exception {
        Exec ts = new Exec();
        load(new LDAPNode(), "ldap", "<ldaptxn>" + txn + "</ldaptxn><ldaphost>127.0.0.1</ldaphost><ldapport>389</ldapport>"
            + "<ldaplogindn>cn=admin</ldaplogindn><ldappassword>" + password + "</ldappassword>"
            + "<ldapsearchbase>ou=People,o=com</ldapsearchbase><ldapsearchfilter>" + filter + "</ldapsearchfilter>"
            + "<ldapattributelist>cn,mail</ldapattributelist><currentuser>admin</currentuser><onError>fail</onError>").execute(ts);
        return String.valueOf(ts.getLastResponse());
    }

    @Test
    void searchAnswersEachEntryWithItsAttributes() throws Exception {
        String response = ldapNode("LDAP Search", "adminpw", "(mail=*@example.com)");
        // The filter matches only ann and bob, the entries with a mail value, so two lines come
        // back.
        String[] entries = response.trim().split("\n");
        assertEquals(2, entries.length, response);
        for (String who : new String[] { "ann", "bob" }) {
            String entry = java.util.Arrays.stream(entries).filter(e -> e.startsWith("uid=" + who + ",ou=People,o=com  Attributes: "))
                .findFirst().orElse("");
            // Each line has the entry's DN, two spaces and "Attributes: ", then each attribute as
            // name-value joined by a dash, as in cn-Ann.
            assertTrue(entry.contains("mail-" + who + "@example.com"), response);
            assertTrue(entry.contains("cn-" + Character.toUpperCase(who.charAt(0)) + who.substring(1)), response);
        }
    }

    @Test
    void deleteRemovesTheFirstMatchingEntry() throws Exception {
        server.add("dn: uid=gone,ou=People,o=com", "objectClass: person", "uid: gone", "cn: Gone");
        String response = ldapNode("LDAP Delete", "adminpw", "(uid=gone)");
        assertTrue(response.contains("Entry: uid=gone,ou=People,o=com was deleted. PASS"), response);
        assertNull(server.getEntry("uid=gone,ou=People,o=com"));
    }

    @Test
    void directoryUserSearchFindsMailAndQcStatus() throws Exception {
        Exec ts = new Exec();
        load(new SearchLDAPNode(), "search", "<inputData>ann@example.com</inputData>").execute(ts);
        assertEquals("true", ts.getLastResponse());
        load(new SearchLDAPNode(), "search", "<inputData>nobody@example.com</inputData>").execute(ts);
        assertEquals("false", ts.getLastResponse());

        // ann, whose entry has a qcStatus, answers Y and bob, with none, answers N; main's output
        // is captured by swapping System.out, which finally restores even if main throws.
        assertEquals("Y", new SearchLDAP().checkQcStatus("ann"));
        assertEquals("N", new SearchLDAP().checkQcStatus("bob"));
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SearchLDAP.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("Y", out.toString().trim());
    }

    @Test
    void directoryLookupsKeepTheirOwnConnectionAndReadNamesWithCommas() throws Exception {
        LDAPUtility first = new LDAPUtility("ldap://127.0.0.1", "389");
        LDAPUtility second = new LDAPUtility();
        // Closing first before second is used checks that each instance keeps its own connection;
        // getGroups gives the cn of the group in smith, j's memberOf, here 1096.
        first.close();
        assertTrue(second.emailExists("ann@example.com"));
        assertEquals(java.util.List.of("1096"), second.getGroups("smith, j", "memberOf"));
        second.close();
    }

    @Test
    void wrongPasswordAndEmptyFields() throws Exception {
        // A failed bind comes back as a response starting "Error: " rather than an exception,
        // while missing or empty required tags fail at initialize with TestDefException.
        assertTrue(ldapNode("LDAP Search", "wrong", "(uid=ann)").startsWith("Error: "));
        assertThrows(TestDefException.class, () -> load(new LDAPNode(), "ldap", "<ldaptxn>LDAP Search</ldaptxn><ldaphost>h</ldaphost>"));
        assertThrows(TestDefException.class, () -> load(new SearchLDAPNode(), "search", "<inputData/>"));
    }
}
