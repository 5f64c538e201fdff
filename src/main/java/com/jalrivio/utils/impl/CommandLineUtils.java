/*
 * Runs external commands through Runtime.exec and reports the outcome as a boolean, turning any
 * exception into false. runCommand starts one process without waiting. The other two run cmd.exe,
 * which changes into commandPath and starts a new console kept open by /k, then wait for the outer
 * cmd.exe.
 */
package com.jalrivio.utils.impl;

public class CommandLineUtils {

    
    public CommandLineUtils() {
        
    }
    
    public static boolean runCommand(String commandPath, String fileName, String params) {
        String command = commandPath + " " + fileName  + " " + params;
        try {
            // Returns true once the process has started; its exit code is never checked.
            Runtime.getRuntime().exec(command);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean runCommandPrompt(String commandPath, String fileName, String params) {
        // Parameters come before the file name, so params mkdir with file abcd runs mkdir abcd.
        String command = params + " " + fileName;
        try {
            Process pr = Runtime.getRuntime().exec("cmd.exe /c cd \""+ commandPath + "\" & start cmd.exe /k \""+ command + "\"");
            int prVal = pr.waitFor();
            return prVal == 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean runCommandLine(String commandPath, String command) {
        try {
            Process pr = Runtime.getRuntime().exec("cmd.exe /c cd \""+ commandPath + "\" & start cmd.exe /k \""+ command + "\"");
            int prVal = pr.waitFor();
            return prVal == 0;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static void main(String[] args) {
        String commandPath = "c:\\";
        String fileName = "abcd";
        String params = "mkdir";
        
        String command = "mkdir abcde";
        
        new CommandLineUtils();
        runCommandLine(commandPath, command);
        
    }
}
