// Stand-in for the host's StreamHelp: file reading helpers.
package com.itko.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StreamHelp {

    public static String readFileIntoString(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)));
    }
}
