/*
 * Runs a single SCP get or put for a test step over an SSH connection obtained from
 * TrileadConnectionFactory and handed back to it when the step ends. execute resolves the settings
 * through test state, wraps the connection in an SCPClient and dispatches on the command name. The
 * invalidate flag stays true unless the command returns, and is passed to cleanupConnection along
 * with the connection. Timestamps taken after each stage are reported as events once cleanup is
 * done.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SCPClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SCPEngine {

    private static Log      log     = LogFactory.getLog("com.itko.lisa.ext.ssh");

    public SCPEngine() {
        super();
    }

    public String execute(SFTPStepSettings settings, TestExec ts) throws Exception {
        
        long lExecuteStart = System.currentTimeMillis();
        long lConnectionDone = 0;
        long lClientDone = 0;
        long lCommandDone = 0;
        long lCleanupDone = 0;

        String tsHostname   = ts.parseInState(settings.getHostname());
        int tsPort          = Integer.parseInt(ts.parseInState(settings.getPort()));
        String tsUsername   = ts.parseInState(settings.getUsername());
        String tsPassword   = ts.parseInState(settings.getPassword());
        String tsAuth       = ts.parseInState(settings.getAuth());
        String tsPrivateKey = ts.parseInState(settings.getPrivateKey());
        String tsPrivateKeyPass = ts.parseInState(settings.getPrivateKeyPass());

        Connection conn = null;
        SCPClient client = null;
        // Cleared only after the command has returned, so any exception, including an unknown
        // command, reaches cleanup with true.
        boolean invalidate = true;
        
        try {
            
            conn = TrileadConnectionFactory.getConnection(tsHostname, tsPort, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
            lConnectionDone = System.currentTimeMillis();
            
            client = new SCPClient(conn);
            lClientDone = System.currentTimeMillis();
            
            String path = ts.parseInState(settings.getPath());
            String filename = ts.parseInState(settings.getFilename());
            String content = ts.parseInStateControlNesting(settings.getContent(), false);
            boolean saveToFile = settings.isSaveToFile();
            String localFilename = ts.parseInState(settings.getDestFile());
            
            String msg = "Attempting to " + settings.getCommand() + " path=(" + path + ")" + " file=(" + filename + ")";
            log.debug(msg);

            if (ts.getCurrentNode() != null) {
                ts.raiseEvent(22, ts.getCurrentNode().getName(), msg);
            }

            String command = settings.getCommand();
            
            if (command.equalsIgnoreCase("get")) {
                msg = cmd_get(client, path, filename, saveToFile, localFilename);
            } else if (command.equalsIgnoreCase("put")) {
                msg = cmd_put(client, path, filename, content);
            } else {
                log.error("Unknown SCP command: " + command);
                throw new RuntimeException("Unknown SCP command: " + command);
            }
            lCommandDone = System.currentTimeMillis();
            invalidate = false;
            return msg;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new TestRunException(e.getMessage(), e);
        } finally {
            // Runs on success and failure alike; conn may still be null here when getConnection
            // threw.
            TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, invalidate);
            lCleanupDone = System.currentTimeMillis();

            // Each duration is the gap between consecutive stamps, e.g. start 1000, connection
            // 1250, client 1260, command 1400 and cleanup 1410 give 250, 10, 140 and 10 ms; a
            // stage not reached leaves its stamp at 0.
            long lConnection = lConnectionDone - lExecuteStart;
            long lClient = lClientDone - lConnectionDone;
            long lCommand = lCommandDone - lClientDone;
            long lCleanup = lCleanupDone - lCommandDone;

            if (ts.getCurrentNode() != null) {
                ts.raiseEvent(21, "SSH Connection Time", lConnection + "");
                ts.raiseEvent(21, "SFTP Client Creation Time", lClient + "");
                ts.raiseEvent(18, ts.getCurrentNode().getName(), lCommand + "");
                ts.raiseEvent(21, "SFTP Client Cleanup Time", lCleanup + "");
            }
        }
    }

    private String cmd_get(SCPClient client, String path,
            String filenames, boolean saveToDir, String localDir) throws IOException {

        // read and return file
        String[] fileNameArray = filenames.split(",");
        String[] qualifiedFileNames = new String[fileNameArray.length];
        for (int i = 0, n = 0; (i < fileNameArray.length); i++) {
            String fileName = fileNameArray[i];
            qualifiedFileNames[n] = path + "/" + fileName;
            n++;
        }

        // The saveToFile setting selects directory mode here, and destFile names the local
        // directory that every listed file is copied into.
        if (saveToDir) {
            File dir = new File(localDir);
            //check all possible dir's(if passed dir is rel. dir)
            if (!dir.exists() && !dir.mkdirs()) {
                // Missing directories and their parents are created first; if that fails the step
                // fails before any copy.
                throw new IOException("Cannot create dir's or dir with the given path : " + localDir);
            }
            client.get(qualifiedFileNames, localDir);
            return "Local directory: " + localDir + " written.";
        } else {
            ByteArrayOutputStream fileOut = new ByteArrayOutputStream();
            // Without saveToDir, the filenames value is appended to path in one piece and the
            // bytes received are decoded with the platform default charset.
            client.get((path + "/" + filenames), fileOut);
            return fileOut.toString();
        }
    }

    private String cmd_put(SCPClient client, String path, 
        String filename, String content) throws IOException {

        // getBytes uses the platform default charset; the bytes are stored as filename inside the
        // remote directory path.
        client.put(content.getBytes(), filename, path);
        return path + "/" + filename + " put.";
    }
}
