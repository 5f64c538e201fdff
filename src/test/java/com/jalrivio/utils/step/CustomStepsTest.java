/*
 * Calls the custom Java steps the way the host does: initialize with an empty Node element, then
 * executeNodeLogic with a map keyed by the step's own declared parameters. Covers joining strings,
 * converting a string to bytes, and deleting the files in a folder.
 */
package com.jalrivio.utils.step;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.itko.lisa.test.CustJavaNodeInterface;
import com.itko.util.Parameter;
import com.jalrivio.utils.TestSupport;
import com.jalrivio.utils.TestSupport.Exec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The custom Java steps, called as the host calls them: with the values of their declared parameters. */
class CustomStepsTest {

    private static Object call(CustJavaNodeInterface step, String... keyValues) throws Exception {
        step.initialize(null, TestSupport.element("<Node/>"));
        Map<String, String> given = new HashMap<String, String>();
        // keyValues alternate between key and value, so an even count is required; an odd count
        // fails on i + 1.
        for (int i = 0; i < keyValues.length; i += 2) {
            given.put(keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> vars = new HashMap<String, Object>();
        // Only declared keys reach the step. A declared key that was not given is put in as null,
        // and a given key the step does not declare is dropped.
        for (Parameter p : step.getParameters()) {
            vars.put(p.getKey(), given.get(p.getKey()));
        }
        return step.executeNodeLogic(new Exec(), vars);
    }

    @Test
    void joinStrings() throws Exception {
        // With "a,b,c" and the delimiter ",", the step answers "abc".
        assertEquals("abc", call(new StringUtilsJoinStringsStep(), "data", "a,b,c", "delimiter", ","));
    }

    @Test
    void stringToBytes() throws Exception {
        // The step's bytes must match Java's own UTF-8 encoding, where é takes two bytes.
        assertArrayEquals("hé".getBytes(StandardCharsets.UTF_8),
            (byte[]) call(new StringUtilsStringToBytesStep(), "data", "hé", "format", "UTF-8"));
    }

    @Test
    void deleteFilesInAFolder(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.txt"), "a");
        Files.writeString(dir.resolve("b.txt"), "b");
        // Deleting answers TRUE and leaves the folder empty. A folder that does not exist answers
        // FALSE instead of throwing.
        assertEquals(Boolean.TRUE, call(new FileUtilsDeleteFilesFromDirStep(), "dirPath", dir.toString()));
        assertEquals(0, dir.toFile().list().length);
        assertEquals(Boolean.FALSE, call(new FileUtilsDeleteFilesFromDirStep(), "dirPath", dir.resolve("none").toString()));
    }
}
