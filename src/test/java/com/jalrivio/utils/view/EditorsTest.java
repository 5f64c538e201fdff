/*
 * Runs the step editors that share one layout through a common table of cases. Each step is loaded
 * with onError set to fail, one text field is retyped, and save must write both the new value and
 * the onError link. Where a case has an expected answer, Execute Now must show it in the result
 * panel. Other tests check the message for an empty required field and that each controller's
 * single on-error link, SSHStep's included, follows renames and rewiring.
 */
package com.jalrivio.utils.view;

import static com.jalrivio.utils.TestSupport.click;
import static com.jalrivio.utils.TestSupport.edit;
import static com.jalrivio.utils.TestSupport.fields;
import static com.jalrivio.utils.TestSupport.find;
import static com.jalrivio.utils.TestSupport.load;
import static com.jalrivio.utils.TestSupport.takeMessages;
import static com.jalrivio.utils.TestSupport.type;
import static com.jalrivio.utils.TestSupport.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.editor.CustomEditor;
import com.itko.lisa.editor.TestCaseInfo;
import com.itko.lisa.editor.TestNodeInfo;
import com.itko.lisa.gui.ViewResultMasterPanel;
import com.itko.lisa.test.StepConnection;
import com.itko.lisa.test.StepConnectionType;
import com.itko.lisa.test.StepNameChangeListener;
import com.itko.lisa.test.TestNode;
import com.itko.util.XMLUtils;
import com.jalrivio.utils.TestSupport.Exec;
import com.jalrivio.utils.controller.CompressNode;
import com.jalrivio.utils.controller.DateDiffNode;
import com.jalrivio.utils.controller.EmailNode;
import com.jalrivio.utils.controller.EncoderNode;
import com.jalrivio.utils.controller.FTPTestNode;
import com.jalrivio.utils.controller.FileCheckNode;
import com.jalrivio.utils.controller.FileDownloadNode;
import com.jalrivio.utils.controller.JSONNode;
import com.jalrivio.utils.controller.LDAPNode;
import com.jalrivio.utils.controller.RunCommandNode;
import com.jalrivio.utils.controller.SearchLDAPNode;
import com.jalrivio.utils.controller.StringToBytesNode;
import com.jalrivio.utils.controller.XMLNode;
import com.jalrivio.utils.controller.XSLTNode;
import com.jalrivio.utils.controller.ZipFileNode;
import com.jalrivio.utils.controller.trilead.SSHStep;
import com.jalrivio.utils.impl.DataEncodeDecodeUtils;
import com.jalrivio.utils.impl.JSONUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The step editors that share one shape, and the controllers' on-error links. */
class EditorsTest {

    /**
     * JUnit gives each test its own temporary directory, and cases writes its files into it.
     */
    @TempDir
    Path dir;

    @AfterEach
    void closeDialogs() {
        takeMessages();
    }

    /** One editor: the step, which field to change, its new value, and what Execute Now then answers (null: needs a server). */
    private static final class Case {
        final TestNode step;
        /**
         * field is an index into fields(editor), counted in form order.
         */
        final int field;
        final String value;
        /**
         * A null expected value skips Execute Now, so that case checks only the save.
         */
        final String expected;

        Case(TestNode step, int field, String value, String expected) {
            this.step = step;
            this.field = field;
            this.value = value;
            this.expected = expected;
        }
    }

    /**
     * Builds fresh step objects on each call, so both tests that use the table start from
     * unmodified steps. It also writes here.txt, which the file-check and gzip cases look for.
     */
    private List<Case> cases() throws Exception {
        Files.writeString(dir.resolve("here.txt"), "x");
        String onError = "<onError>fail</onError>";
        // The stylesheet is XML-escaped because it sits as text inside the xslt element. It prints
        // "Hi " and the g element's value, so the input <g>bob</g> gives "Hi bob".
        String xslt = "&lt;xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'&gt;"
            + "&lt;xsl:output method='text'/&gt;&lt;xsl:template match='/'&gt;Hi &lt;xsl:value-of select='g'/&gt;"
            + "&lt;/xsl:template&gt;&lt;/xsl:stylesheet&gt;";
        List<Case> cases = new ArrayList<Case>();
        // The compress and XML expectations come from calling the library directly, so the
        // editor's result is compared with that call rather than with a fixed literal.
        cases.add(new Case(load(new CompressNode(), "compress", "<inputData>a</inputData>" + onError), 0, "changed",
            DataEncodeDecodeUtils.compressData("changed")));
        // The decoding case is given compressed "back" and must answer "back", a round trip with
        // the compress case.
        cases.add(new Case(load(new EncoderNode(), "decompress", "<inputData>a</inputData>" + onError), 0,
            DataEncodeDecodeUtils.compressData("back"), "back"));
        // Changing the from date to 2026-02-01 while the to date stays 2026-03-01 spans February
        // 2026, which gives 28.
        cases.add(new Case(load(new DateDiffNode(), "diff", "<fromDate>2026-01-01</fromDate><toDate>2026-03-01</toDate>" + onError),
            0, "2026-02-01", "28"));
        cases.add(new Case(load(new FileCheckNode(), "check", "<dirPath>" + dir + "</dirPath><fileName>a</fileName>" + onError),
            1, "here.txt", "true"));
        cases.add(new Case(load(new ZipFileNode(), "gzip", "<dirPath>" + dir + "</dirPath><fileName>a</fileName>" + onError),
            1, "here.txt", "true"));
        cases.add(new Case(load(new JSONNode(), "json", "<inputXML>&lt;a/&gt;</inputXML>" + onError), 0, "<a>1</a>", "{\"a\":1}"));
        cases.add(new Case(load(new XMLNode(), "xml", "<inputXML>{}</inputXML>" + onError), 0, "{\"a\":1}",
            JSONUtils.convertToXml("{\"a\":1}")));
        cases.add(new Case(load(new XSLTNode(), "xslt", "<xslt>" + xslt + "</xslt><xml>&lt;g&gt;ann&lt;/g&gt;</xml>" + onError),
            1, "<g>bob</g>", "Hi bob"));
        // "hi" becomes the bytes 104 and 105, shown in Java's array text form.
        cases.add(new Case(load(new StringToBytesNode(), "bytes", "<inputData>a</inputData>" + onError), 0, "hi", "[104, 105]"));
        // The command becomes "mkdir made", run in dir, and the test's final assertion checks that
        // the made directory exists.
        cases.add(new Case(load(new RunCommandNode(), "cmd", "<commandPath>" + dir + "</commandPath><command>true</command>" + onError),
            1, "mkdir made", "true"));
        cases.add(new Case(load(new FileDownloadNode(), "download", "<dirPath>" + dir + "</dirPath><fileName>http://x/a</fileName>"
            + onError), 1, "http://127.0.0.1/b", null));
        cases.add(new Case(load(new EmailNode(), "mail", "<fromAddr>a@example.com</fromAddr>" + onError), 3, "Hello", null));
        cases.add(new Case(load(new FTPTestNode(), "ftp", "<host>h</host><path>/</path><file>f</file>" + onError), 4, "g.txt", null));
        cases.add(new Case(load(new SearchLDAPNode(), "who", "<inputData>a@example.com</inputData>" + onError), 0, "b@example.com", null));
        cases.add(new Case(load(new LDAPNode(), "ldap", "<ldaptxn>LDAP Search</ldaptxn><ldaphost>h</ldaphost><ldapport>389</ldapport>"
            + "<ldaplogindn>cn=a</ldaplogindn><ldappassword>p</ldappassword><ldapsearchbase>o=com</ldapsearchbase>"
            + "<ldapsearchfilter>(uid=*)</ldapsearchfilter><ldapattributelist>cn</ldapattributelist>"
            + "<currentuser>a</currentuser>" + onError), 6, "(uid=ann)", null));
        return cases;
    }

    @Test
    void editorsShowSaveAndExecuteTheirStep() throws Exception {
        TestCaseInfo tci = new TestCaseInfo(new Exec());
        for (Case c : cases()) {
            // One TestCaseInfo serves every editor in the loop.
            CustomEditor editor = edit(c.step, tci);
            TestNodeInfo ni = (TestNodeInfo) editor.getController();
            type(fields(editor).get(c.field), c.value);
            editor.save();
            // The saved XML holds the value in escaped form, so a value such as <a>1</a> is looked
            // for after XMLUtils.encodeString.
            assertTrue(xml(ni).contains(XMLUtils.encodeString(c.value)), c.step.getName() + ": " + xml(ni));
            assertTrue(xml(ni).contains("<onError>fail</onError>"), c.step.getName() + ": " + xml(ni));
            if (c.expected != null) {
                click(editor, "Execute Now");
                // The result is the first JTextArea inside the first ViewResultMasterPanel.
                // Pending messages go into the failure text to show why Execute Now failed.
                JTextArea result = find(find(editor, ViewResultMasterPanel.class).get(0), JTextArea.class).get(0);
                assertEquals(c.expected, result.getText(), c.step.getName() + ": " + takeMessages());
            }
        }
        assertTrue(Files.isDirectory(dir.resolve("made")));
    }

    @Test
    void executeNowWithAnEmptyRequiredFieldShowsTheEditorsMessage() throws Exception {
        CustomEditor editor = edit(load(new CompressNode(), "compress", "<inputData>a</inputData><onError>fail</onError>"),
            new TestCaseInfo(new Exec()));
        // Emptying the input field must make Execute Now show the editor's message, and the null
        // return value shows the step never ran.
        type(fields(editor).get(0), "");
        click(editor, "Execute Now");
        assertEquals(List.of("Need input Data"), takeMessages());
        assertNull(((TestNodeInfo) editor.getController()).getRet());
    }

    @Test
    void onErrorLinksFollowRenamesAndRewiring() throws Exception {
        TestCaseInfo tci = new TestCaseInfo(new Exec());
        List<TestNode> steps = new ArrayList<TestNode>();
        for (Case c : cases()) {
            steps.add(c.step);
        }
        steps.add(new SSHStep());
        for (TestNode step : steps) {
            step.setName("step");
            // setErrorNode is looked up by reflection, so every listed step class must have a
            // public setErrorNode(String).
            step.getClass().getMethod("setErrorNode", String.class).invoke(step, "handler");
            TestNodeInfo ni = (TestNodeInfo) com.itko.lisa.test.Runner.openEditor(step, tci).getController();
            String what = step.getClass().getSimpleName();
            assertEquals("handler", target(ni), what);
            ((StepNameChangeListener) ni).stepNameChanged("handler", "renamed");
            assertEquals("renamed", target(ni), what);
            // A connection from this step to its current target, rewired to "other", moves the
            // link. The next one comes from another source step, so it must be ignored even though
            // its target matches.
            ni.secondaryStepReferenceChanged(new StepConnection("step", "renamed", StepConnectionType.ON_ERROR, ni), "other");
            assertEquals("other", target(ni), what);
            ni.secondaryStepReferenceChanged(new StepConnection("elsewhere", "other", StepConnectionType.ON_ERROR, ni), "ignored");
            assertEquals("other", target(ni), what);
        }
    }

    /** The on-error target that the controller reports. */
    private static String target(TestNodeInfo ni) {
        // The controller must report exactly one connection, from "step" and of type ON_ERROR, and
        // its target is returned.
        List<StepConnection> connections = new ArrayList<StepConnection>();
        ni.gatherOtherConnections(connections);
        assertEquals(1, connections.size());
        assertEquals("step", connections.get(0).getSourceStep());
        assertEquals(StepConnectionType.ON_ERROR, connections.get(0).getType());
        return connections.get(0).getTargetStep();
    }
}
