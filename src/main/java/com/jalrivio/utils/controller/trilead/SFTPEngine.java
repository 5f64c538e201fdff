/*
 * Runs one SFTP file operation per test step on an SFTPv3Client. The client is opened over a
 * connection from TrileadConnectionFactory, closed when the step ends, and the connection is
 * returned through cleanupConnection. execute resolves the settings through test state, dispatches
 * on the command name to a cmd_ method and returns its message, wrapping any failure in a
 * TestRunException. Listing yields an XML document of entries, reads stream the file in fixed
 * chunks into the result or a local file, and writes encode the content and send it in one write
 * call. forcewrite combines mkdir, create and overwrite, and mkdir creates each missing parent in
 * turn.
 */
package com.jalrivio.utils.controller.trilead;

import com.itko.lisa.test.TestExec;
import com.itko.lisa.test.TestRunException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.SFTPv3Client;
import com.trilead.ssh2.SFTPv3DirectoryEntry;
import com.trilead.ssh2.SFTPv3FileAttributes;
import com.trilead.ssh2.SFTPv3FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SFTPEngine {

    private static Log      log     = LogFactory.getLog("com.itko.lisa.ext.ssh");

    public SFTPEngine() {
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
        SFTPv3Client client = null;
        // Cleared only once the command has returned; any failure reaches cleanupConnection with
        // true.
        boolean invalidate = true;
        
        try {
            
            conn = TrileadConnectionFactory.getConnection(tsHostname, tsPort, tsUsername, tsPassword, tsAuth, tsPrivateKey, tsPrivateKeyPass);
            lConnectionDone = System.currentTimeMillis();
            
            client = new SFTPv3Client(conn);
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
            
            // Command names match ignoring case, e.g. "MKDIR" or "Read".
            if (command.equalsIgnoreCase("ls")) {
                msg = cmd_ls(client, path);
            } else if (command.equalsIgnoreCase("read")) {
                msg = cmd_read(client, path, filename, saveToFile, localFilename);
            } else if (command.equalsIgnoreCase("overwrite")) {
                msg = cmd_overwrite(client, path, filename, content);
            } else if (command.equalsIgnoreCase("forcewrite")) {
                msg = cmd_forcewrite(client, path, filename, content);
            } else if (command.equalsIgnoreCase("create")) {
                msg = cmd_create(client, path, filename, content);
            } else if (command.equalsIgnoreCase("delete")) {
                msg = cmd_delete(client, path, filename);
            } else if (command.equalsIgnoreCase("mkdir")) {
                msg = cmd_mkdir(client, path);
            } else {
                log.error("Unknown SFTP command: " + command);
                throw new RuntimeException("Unknown SFTP command: " + command);
            }
            lCommandDone = System.currentTimeMillis();
            invalidate = false;
            
            return msg;

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new TestRunException(e.getMessage(), e);
        } finally {

            // The SFTP client is closed before the connection goes to cleanup, on success and
            // failure alike; either may still be null if setup failed.
            if (client != null) {
                client.close();
            }
            TrileadConnectionFactory.cleanupConnection(conn, tsHostname, tsUsername, tsAuth, invalidate);
            lCleanupDone = System.currentTimeMillis();

            // Durations are gaps between consecutive stamps; a stamp never reached stays 0.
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

    private String cmd_ls(SFTPv3Client client, String path) throws IOException {
        
        // build directory list XML document
        StringBuffer sbFiles = new StringBuffer();

        // file names are not escaped, so unusual names can break the XML
        sbFiles.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The attribute echoes the requested path as given, not a resolved one.
        sbFiles.append("<directory path=\"" + path + "\">\n");
        
        Vector files = client.ls(path);

        for (int i = 0; i < files.size(); i++) {
            // Entries come out of the raw Vector untyped and are cast one by one.
            SFTPv3DirectoryEntry entry = (SFTPv3DirectoryEntry) files.get(i);

            // test whether this is a directory
            if ((entry.attributes.permissions.intValue() & 0x4000) != 0) {
                // Directory entries carry only their name; file entries also get both times, raw
                // and formatted, and the size.
                sbFiles.append("  <directory>" + entry.filename + "</directory>\n");
            } else {
                // it's a file
                sbFiles.append("  <file atime=\"" + convertTime(entry.attributes.atime) + "\"" + " atime_long=\""
                        + entry.attributes.atime + "\"" + " mtime=\"" + convertTime(entry.attributes.mtime) + "\""
                        + " mtime_long=\"" + entry.attributes.mtime + "\"" + " size=\"" + entry.attributes.size + "\""
                        + ">" + entry.filename + "</file>\n");
            }
        }

        sbFiles.append("</directory>");

        return sbFiles.toString();
    }

    private String cmd_read(SFTPv3Client client, String path, String filename,
            boolean saveToFile, String localFilename) throws IOException {

        // read and return file
        StringBuffer sbFile = new StringBuffer();
        // The bytes read are decoded once at the end, so a character split across chunks stays whole.
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // Reads in 32768-byte chunks until the server reports end of file; a short read may come
        // before it.
        byte[] dst = new byte[32768]; // max length of SFTP packet is guaranteed to be at least 32k
        int fileOffset = 0;
        int len = 0;
        SFTPv3FileHandle handle = client.openFileRO(path + "/" + filename);
        FileOutputStream out = null;

        try {
            if (saveToFile) {
                out = new FileOutputStream(localFilename);
            }

            while (len != -1) {
                // read returns -1 at end of file, which ends the loop; e.g. a 70000-byte file may
                // come back as 32768, 32768 and 4464 bytes, read at offsets 0, 32768 and 65536,
                // followed by -1.
                len = client.read(handle, fileOffset, dst, 0, 32768);
                if (len == -1) {
                    break;
                }
                fileOffset += len;
                log.debug("Just read " + len + " bytes over SFTP");

                if (len < 32768 && len != -1) {
                    // a short chunk: copy only the bytes actually read
                    byte[] temp = new byte[len];
                    System.arraycopy(dst, 0, temp, 0, len);

                    if (saveToFile) {
                        out.write(temp);
                    } else {
                        content.write(temp);
                    }
                } else {
                    if (saveToFile) {
                        // A full chunk is written whole, since all 32768 bytes of dst were filled
                        // by this read.
                        out.write(dst);
                    } else {
                        content.write(dst);
                    }
                }
            }
        } finally {
            // the remote handle and the local file are closed on errors too
            client.closeFile(handle);
            if (out != null) {
                out.close();
            }
        }

        // With saveToFile nothing is put into content, so the result is only the "Local file: ...
        // written." line; otherwise it is the whole file decoded with the platform default
        // charset.
        sbFile.append(content.toString());
        if (saveToFile) {
            sbFile.append("Local file: " + localFilename + " written.");
        }

        return sbFile.toString();
    }

    private String cmd_overwrite(SFTPv3Client client, String path,
            String filename, String content) throws IOException {

        // Writes from offset 0, then cuts the file to the new content's length, so no old bytes
        // remain past it.
        SFTPv3FileHandle handle = client.openFileRW(path + "/" + filename);
        // getBytes uses the platform default charset, and fsetstat then sets the size to this byte
        // count, not the character count.
        byte[] bytes = content.getBytes();
        client.write(handle, 0, bytes, 0, bytes.length);
        SFTPv3FileAttributes size = new SFTPv3FileAttributes();
        size.size = Long.valueOf(bytes.length);
        client.fsetstat(handle, size);
        client.closeFile(handle);

        return path + "/" + filename + " overwritten.";
    }

    private String cmd_forcewrite(SFTPv3Client client, String path,
            String filename, String content) throws IOException {

        String msg = "";

        try {
            // The mkdir message is dropped; cmd_mkdir reports its own failures as text, so a
            // directory that could not be made only shows up when the write below fails.
            cmd_mkdir(client, path);
        } catch (IOException mkdirIOE) {
            // ignored; the directory may already exist
        }

        try {
            // Any IOException from create switches to overwrite; a failure there propagates to
            // execute.
            msg = cmd_create(client, path, filename, content);
        } catch (IOException createIOE) {
            msg = cmd_overwrite(client, path, filename, content);
        }

        return msg;
    }

    private String cmd_create(SFTPv3Client client, String path,
            String filename, String content) throws IOException {

        // The content is sent in a single write at offset 0, then the handle is closed.
        SFTPv3FileHandle handle = client.createFile(path + "/" + filename);
        byte[] bytes = content.getBytes();
        client.write(handle, 0, bytes, 0, bytes.length);
        client.closeFile(handle);

        return path + "/" + filename + " created.";
    }

    private String cmd_delete(SFTPv3Client client, String path, String filename) throws IOException {

        try {
            // A failed removal is returned as a message instead of thrown, so the step still
            // passes and the caller must check the text.
            client.rm(path + "/" + filename);
        } catch (IOException ioe) {
            return path + "/" + filename + " was not deleted!";
        }
        return path + "/" + filename + " deleted.";
    }

    private String cmd_mkdir(SFTPv3Client client, String path) throws IOException {

        // Each segment is created from the first down; a leading "/" yields an empty first segment,
        // the root, which is not created, e.g. "/a/b" gives "/a", "/a/b" and "a/b" gives "a", "a/b".
        String[] dirs = path.split("/");
        String newPath = "";

        try {
            
            for (int i = 0; i < dirs.length; i++) {
                newPath += (i == 0 ? "" : "/") + dirs[i];
                // Existing segments are skipped, so only missing ones reach makeDir; the first
                // failure stops the loop and is returned as text rather than thrown.
                if (newPath.length() > 0 && !testDir(client, newPath)) {
                     makeDir(client, newPath);
                 }
            }
        } catch (IOException ioe) {
            return path + " was not created!";
        }

        return path + " was created.";
    }

    private void makeDir(SFTPv3Client client, String path) throws IOException {
        // creates a single directory with rwxr-xr-x permissions
         client.mkdir(path, 0755);
    }

    private boolean testDir(SFTPv3Client client, String path) {
        try {
            // Any entry that stat can read counts, so an existing file with that name also returns
            // true.
            client.stat(path);
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    private String convertTime(Long l) {
        // SFTP times are seconds since the epoch and Date takes milliseconds, e.g. 60 becomes
        // 60000; toString formats the result in the JVM's default time zone.
        Date d = new Date(l.longValue()*1000L);
        return d.toString();
    }
}
