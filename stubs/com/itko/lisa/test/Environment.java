// Stand-in for the host's Environment: where the host keeps its temporary files.
package com.itko.lisa.test;

import java.io.File;

public class Environment {

    public static File getTempDir() {
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
