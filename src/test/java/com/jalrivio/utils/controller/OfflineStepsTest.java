package com.jalrivio.utils.controller;

import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.itko.lisa.test.TestDefException;
import com.itko.lisa.test.TestNode;
import com.jalrivio.utils.TestSupport.Exec;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The steps that need no outside server, run as the host runs them. */
class OfflineStepsTest {

    @TempDir
    Path dir;

    private static String run(TestNode step, Exec ts) throws Exception {
        ts.setCurrentNode(step);
        step.getClass().getMethod("execute", com.itko.lisa.test.TestExec.class).invoke(step, ts);
        return String.valueOf(ts.getLastResponse());
    }

    private static String run(TestNode step) throws Exception {
        return run(step, new Exec());
    }

    @Test
    void compressThenDecompressGivesTheInputBack() throws Exception {
        Exec ts = new Exec();
        ts.setStateValue("user", "ann");
        String zipped = run(load(new CompressNode(), "zip", "<inputData>hello {{user}}</inputData>"), ts);
        String unzipped = run(load(new EncoderNode(), "unzip", "<inputData>{{LASTRESPONSE}}</inputData>"), ts);
        assertFalse(zipped.contains("hello"));
        assertEquals("hello ann", unzipped);
    }

    @Test
    void stringToBytesAndBack() throws Exception {
        assertEquals("[104, 105]", run(load(new StringToBytesNode(), "s2b", "<inputData>hi</inputData>")));
        assertEquals("hi there", run(load(new ByteToStringNode(), "b2s", "<inputData>hi there</inputData>")));
    }

    @Test
    void dateDifferenceCountsDays() throws Exception {
        assertEquals("59", run(load(new DateDiffNode(), "diff", "<fromDate>2026-01-01</fromDate><toDate>2026-03-01</toDate>")));
    }

    @Test
    void xmlToJsonAndJsonToXml() throws Exception {
        String json = run(load(new JSONNode(), "x2j", "<inputXML>&lt;p&gt;&lt;name&gt;ann&lt;/name&gt;&lt;/p&gt;</inputXML>"));
        assertEquals("{\"p\":{\"name\":\"ann\"}}", json);
        String xml = run(load(new XMLNode(), "j2x", "<inputXML>{\"name\":\"ann\"}</inputXML>"));
        assertTrue(xml.contains("<name>ann</name>"), xml);
    }

    @Test
    void xsltTransforms() throws Exception {
        String xslt = "&lt;xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'&gt;"
            + "&lt;xsl:output method='text'/&gt;&lt;xsl:template match='/'&gt;Hi &lt;xsl:value-of select='g'/&gt;"
            + "&lt;/xsl:template&gt;&lt;/xsl:stylesheet&gt;";
        assertEquals("Hi ann", run(load(new XSLTNode(), "xslt", "<xml>&lt;g&gt;ann&lt;/g&gt;</xml><xslt>" + xslt + "</xslt>")));
    }

    @Test
    void fileCheckFindsPresentAndAbsentFiles() throws Exception {
        Files.writeString(dir.resolve("here.txt"), "x");
        assertEquals("true", run(load(new FileCheckNode(), "check", "<dirPath>" + dir + "</dirPath><fileName>here.txt</fileName>")));
        assertEquals("false", run(load(new FileCheckNode(), "check", "<dirPath>" + dir + "</dirPath><fileName>gone.txt</fileName>")));
    }

    @Test
    void gzipWritesAnArchiveOfTheSource() throws Exception {
        Files.writeString(dir.resolve("a.txt"), "some text");
        assertEquals("true", run(load(new ZipFileNode(), "gzip", "<dirPath>" + dir + "</dirPath><fileName>a.txt</fileName>")));
        try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(dir.resolve("a.txt.gz").toFile()))) {
            assertEquals("some text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void downloadSavesTheServedBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.txt", ex -> {
            byte[] body = "report body".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.txt";
            String saved = run(load(new FileDownloadNode(), "get", "<dirPath>" + dir + "</dirPath><fileName>" + url + "</fileName>"));
            assertEquals(dir.resolve("report.txt").toString(), saved);
            assertEquals("report body", Files.readString(dir.resolve("report.txt")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void emptyRequiredFieldsAreRefusedAtLoad() {
        assertThrows(TestDefException.class, () -> load(new CompressNode(), "zip", "<inputData></inputData>"));
        assertThrows(TestDefException.class, () -> load(new DateDiffNode(), "diff", "<fromDate>2026-01-01</fromDate>"));
        assertThrows(TestDefException.class, () -> load(new FileCheckNode(), "check", "<fileName>a</fileName>"));
        assertThrows(TestDefException.class, () -> load(new XSLTNode(), "xslt", "<xml>x</xml>"));
    }

    @Test
    void inputTheStepCannotHandleTakesTheErrorBranch() throws Exception {
        String[][] cases = {
            { "unzip", "<inputData>not compressed</inputData>" },
            { "diff", "<fromDate>2026-13-45</fromDate><toDate>2026-01-01</toDate>" },
            { "xslt", "<xml>&lt;unclosed</xml><xslt>&lt;x/&gt;</xslt>" },
            { "x2j", "<inputXML>&lt;p&gt;&lt;name&gt;ann</inputXML>" },
            { "j2x", "<inputXML>{\"name\":</inputXML>" },
        };
        TestNode[] steps = { new EncoderNode(), new DateDiffNode(), new XSLTNode(), new JSONNode(), new XMLNode() };
        for (int i = 0; i < steps.length; i++) {
            Exec ts = new Exec();
            run(load(steps[i], cases[i][0], cases[i][1] + "<onError>handler</onError>"), ts);
            assertEquals("handler", ts.getNextNode(), cases[i][0]);
            assertTrue(ts.raised(17), cases[i][0] + ": " + ts.events);
        }
    }

    @Test
    void jsonUtilsMainPrintsZero() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            com.jalrivio.utils.impl.JSONUtils.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertEquals("0", out.toString().trim());
    }
}
