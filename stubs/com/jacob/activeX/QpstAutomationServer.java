// Stand-in for the phone tool's automation server and the phone behind it (a device these machines
// lack): one phone on port "0" with a fixed identity, whose EFS is a folder under the temp dir.
package com.jacob.activeX;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class QpstAutomationServer {

    /** There is no window to show or hide, and nothing to end on Quit. */
    public void ShowWindow() {
    }

    public void HideWindow() {
    }

    public void Quit() {
    }

    public PortList getPortList() {
        return new PortList();
    }

    public Port getPort(String name) {
        return new Port();
    }

    public Port getSelectedPort() {
        return new Port();
    }

    public static class PortList {

        public String Version() {
            return "stand-in 1.0";
        }

        public int PhoneCount() {
            return 1;
        }

        public String PhoneMode(String port) {
            return "online";
        }

        public String PhoneStatus(String port) {
            return "ready";
        }

        public String ModelNumber(String port) {
            return "stand-in phone";
        }

        public String BuildId(String port) {
            return "0";
        }
    }

    public static class Port {

        public Efs EFS() {
            return new Efs();
        }

        public boolean Reset() {
            return true;
        }

        public boolean Offline() {
            return true;
        }
    }

    /** The phone's file system: paths such as /shared/a.txt lie under the EFS folder. */
    public static class Efs {

        private final Path root = Paths.get(System.getProperty("java.io.tmpdir"), "qpst-efs");
        private String lastError = "";

        public String EFSVersion() {
            return "1";
        }

        public boolean CopyPCToPhone(String efsPath, String pcPath) {
            return copy(Paths.get(pcPath), onPhone(efsPath));
        }

        public boolean CopyPhoneToPC(String efsPath, String pcPath) {
            return copy(onPhone(efsPath), Paths.get(pcPath));
        }

        public boolean CopyFile(String fromEfsPath, String toEfsPath) {
            return copy(onPhone(fromEfsPath), onPhone(toEfsPath));
        }

        public boolean CreateDirectoryAndWriteFile(String pcPath, String efsPath) {
            return copy(Paths.get(pcPath), onPhone(efsPath));
        }

        public boolean Delete(String efsPath) {
            try {
                Files.delete(onPhone(efsPath));
                return true;
            } catch (IOException e) {
                lastError = "Delete " + efsPath + ": " + e;
                return false;
            }
        }

        public String GetLastError(String description, String guid, String helpCtx, String helpFile, String progSrc) {
            return lastError;
        }

        private Path onPhone(String efsPath) {
            return root.resolve(efsPath.replaceFirst("^/+", ""));
        }

        private boolean copy(Path from, Path to) {
            try {
                Files.createDirectories(to.toAbsolutePath().getParent());
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                return true;
            } catch (IOException e) {
                lastError = "Copy " + from + " to " + to + ": " + e;
                return false;
            }
        }
    }
}
