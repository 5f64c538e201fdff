/*
 * Tests COMUtils's static wrappers in the order they have to be called: get the bridge component,
 * take a port's EFS dispatch, copy a file to the phone and back, delete it, read the last error
 * and quit. The main and runTest demo methods are checked through the text they print, captured by
 * the output helper.
 */
package com.jalrivio.utils.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** COMUtils on the stand-in COM bridge and phone tool. */
class COMUtilsTest {

    /**
     * Runs r with System.out pointed at an autoflushing buffer and returns what it printed. The
     * old stream is restored in finally, so a throwing r cannot leave later output going into the
     * buffer.
     */
    private static String output(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void copyToThePhoneAndBackThenDelete(@TempDir Path dir) throws Exception {
        Path pcFile = dir.resolve("notes.txt");
        Files.writeString(pcFile, "phone notes");
        ActiveXComponent qpst = COMUtils.Qpst();
        // The EFS dispatch is taken from the port object, which comes from the component, so this
        // order is required.
        Dispatch efs = COMUtils.EFS(COMUtils.getPort(qpst, "COM10"));
        assertEquals("true", COMUtils.CopyPCToPhone(efs, "/shared/notes.txt", pcFile.toString()).toString());
        assertEquals("true", COMUtils.CopyPhoneToPC(efs, "/shared/notes.txt", dir.resolve("back.txt").toString()).toString());
        assertEquals("phone notes", Files.readString(dir.resolve("back.txt")));
        assertEquals("true", COMUtils.Delete(efs, "/shared/notes.txt").toString());
        // Deleting the same path a second time reports false, and the last error then names the
        // file.
        assertEquals("false", COMUtils.Delete(efs, "/shared/notes.txt").toString());
        assertTrue(COMUtils.GetLastError(efs, "", "", "", "", "").toString().contains("notes.txt"));
        COMUtils.Quit(qpst);
    }

    @Test
    void mainRunsToItsEnd() throws Exception {
        // main reads this fixed Windows path, so the test creates the file first and removes it in
        // finally.
        Path pcFile = Paths.get("c:\\qpst-temp\\qpst-test.txt");
        Files.writeString(pcFile, "qpst test");
        try {
            String out = output(() -> COMUtils.main(new String[0]));
            assertTrue(out.contains("phoneCnt=1"), out);
            assertTrue(out.contains("EFS Version=1"), out);
            // After main runs, the copied file must not be left in the qpst-efs shared folder
            // under the temp directory.
            assertFalse(Files.exists(Paths.get(System.getProperty("java.io.tmpdir"), "qpst-efs", "shared", "qpst-test.txt")));
        } finally {
            Files.delete(pcFile);
        }
    }

    @Test
    void runTestPrintsThreeAndFour() {
        String[] lines = output(() -> new COMUtils().runTest()).split("\\R");
        assertEquals("3", lines[0]);
        assertEquals("4", lines[1]);
        assertEquals("v.isNull=true", lines[3]);
    }
}
