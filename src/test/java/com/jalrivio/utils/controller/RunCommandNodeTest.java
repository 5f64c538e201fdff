package com.jalrivio.utils.controller;

import static com.jalrivio.utils.TestSupport.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrivio.utils.TestSupport.Exec;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RunCommandNode through the cmd.exe stand-in in stubs/bin, which the build puts on PATH. */
class RunCommandNodeTest {

    private static String run(Path dir, String command) throws Exception {
        Exec ts = new Exec();
        RunCommandNode step = load(new RunCommandNode(), "cmd",
            "<command>" + command + "</command><commandPath>" + dir + "</commandPath>");
        step.execute(ts);
        return String.valueOf(ts.getLastResponse());
    }

    @Test
    void aCommandThatSucceedsAnswersTrueAndHasRun(@TempDir Path dir) throws Exception {
        assertEquals("true", run(dir, "mkdir made"));
        assertTrue(Files.isDirectory(dir.resolve("made")));
    }

    @Test
    void aCommandThatFailsAnswersFalse(@TempDir Path dir) throws Exception {
        assertEquals("false", run(dir, "ls no-such-file"));
    }
}
