/*
 * Wraps calls to a COM automation server through JACOB in static helpers, each of which invokes
 * one named method or property and returns the raw Variant or Dispatch. The objects form a chain.
 * The ActiveXComponent from Qpst yields the port-list Dispatch, and through getPort a port
 * Dispatch, whose EFS call yields the Dispatch used by the file helpers. main shows the order
 * these need: initialise COM on the thread, create the component, walk the chain, then call Quit
 * and release COM in finally. runTest exercises a separate component with Add and Mult calls.
 */
package com.jalrivio.utils.impl;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.DispatchEvents;
import com.jacob.com.Variant;

public class COMUtils {

    public static void main(String[] args) {
        
        // initialize the COM library on the current thread 
        // with a single-threaded concurrency model.
        ComThread.InitSTA();
        
        // create the Qpst ActiveXComponent
        ActiveXComponent qpst = Qpst();
        
        try {
            
            // Get a list of port to use for other methods
            Dispatch v = getPortList(qpst);
            System.out.println("portList=" + v);

            // Get the version
            Variant ver = Version(v);
            System.out.println("version=" + ver);

            // Displays the QPST main window
            ShowWindow(qpst);

            // get the number of connect phones
            Variant phoneCnt = PhoneCount(v);
            System.out.println("phoneCnt=" + phoneCnt);

            // Returns the Mode of the phone in the specified port
            Variant p = PhoneMode(v, "0");
            System.out.println("PhoneMode=" +p);
            
            // Returns the status of the phone in the specified port
            Variant p2 = PhoneStatus(v, "0");
            System.out.println("PhoneStatus=" + p2 );            
            
            // Returns the ModelNumber of the phone in the specified port 
            Variant p3 = ModelNumber(v, "0");
            System.out.println("ModelNumber=" + p3);            
            
            // Returns the BuildId of the phone in the specified port
            Variant p4 = BuildId(v, "0");
            System.out.println("BuildId=" + p4 );            
            
            // Get the com port
            Dispatch d = getPort(qpst,"COM10");
            // Get the efs
            Dispatch e = EFS(d);
            
            Variant p5 = EFSVersion(e);
            System.out.println("EFS Version=" + p5);
            
            // The phone path goes first and the PC path second, matching the parameter order
            // efsPath, pcPath; Delete then removes the same phone path.
            CopyPCToPhone(e,"/shared/qpst-test.txt","c:\\qpst-temp\\qpst-test.txt" );
            
            Delete(e,"/shared/qpst-test.txt");
            
            // set the phone offline
            Offline(d);
            
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Close The QPST Application, once, on success and failure alike
            Quit(qpst);

            // Invoke uninitialize each time initialize was invoked. 
            ComThread.Release();
        }
        
    }
    
    public static ActiveXComponent Qpst() {
        // COM must already be initialised on the calling thread, which main does with InitSTA
        // before calling this.
        ActiveXComponent qpstObj = new ActiveXComponent("QPSTAtmnServer.Application");
        return qpstObj;
    }
    
    public static void Quit(ActiveXComponent qpst) {
        // Invoked with an empty argument array, so the server method receives no arguments. main
        // calls it in finally so quitting is requested after a failure as well.
        qpst.invoke("Quit",new Variant[] {});        
    }
    
    public static Dispatch getPortList(ActiveXComponent qpst) {
        // Read as a property named getPortList rather than called as a method, then converted to a
        // Dispatch. Version, PhoneCount and the per-phone helpers all take this object.
        Dispatch d = qpst.getProperty("getPortList").toDispatch();
        return d;
    }

    public static void ShowWindow(ActiveXComponent qpst) {
        qpst.invoke("ShowWindow",new Variant[] {});        
    }

    public static void HideWindow(ActiveXComponent qpst) {
        qpst.invoke("HideWindow",new Variant[] {});        
    }
    
    public static Variant Version(Dispatch portList) {
        Variant ver = Dispatch.call(portList, "Version");
        return ver;
    }
    
    public static Variant PhoneCount(Dispatch portList) {
        Variant cnt = Dispatch.call(portList, "PhoneCount");
        return cnt;
    }
    
    public static Variant PhoneMode(Dispatch portList, String portNum) {
        // The port argument is sent as a string Variant, and the returned Variant is passed back
        // unconverted for the caller to interpret.
        Variant mode = Dispatch.call(portList, "PhoneMode", new Object[] {new Variant(portNum) });     
        return mode;
    }
    
    public static Variant PhoneStatus(Dispatch portList, String portNum) {
        Variant status = Dispatch.call(portList, "PhoneStatus", new Object[] {new Variant(portNum) });     
        return status;
    }    
    
    public static Variant ModelNumber(Dispatch portList, String portNum) {
        Variant model = Dispatch.call(portList, "ModelNumber", new Object[] {new Variant(portNum) });     
        return model;
    }      
    
    public static Variant BuildId(Dispatch portList, String portNum) {
        Variant build = Dispatch.call(portList, "BuildId", new Object[] {new Variant(portNum) });     
        return build;
    }      
    
    public static Dispatch getSelectedPort(ActiveXComponent qpst) {
        // Like getPortList, this is read as a property and converted to a Dispatch.
        Dispatch d = qpst.getProperty("getSelectedPort").toDispatch();
        return d;
    }
    
    public static Dispatch getPort(ActiveXComponent qpst, String port) {
        // Unlike the port-list access, this invokes a method with the port name as its single
        // argument, e.g. "COM10". It converts the result to a Dispatch for EFS, Reset and Offline.
        Dispatch d = qpst.invoke("getPort", port).toDispatch();
        return d;
    }
    
    public static Variant doEFS(Dispatch port) {
        // Returns the EFS result unconverted, whereas EFS below converts the result of the same
        // call to a Dispatch for the file helpers.
        Variant efs = Dispatch.call(port, "EFS");
        return efs;
    }
    
    public static Dispatch EFS(Dispatch port) {
        Dispatch efs = Dispatch.call(port, "EFS").toDispatch();
        return efs;
    }
    
    public static Variant Reset(Dispatch port) {
        Variant reset = Dispatch.call(port, "Reset");
        return reset;
    }
    
    public static Variant Offline(Dispatch port) {
        Variant offline = Dispatch.call(port, "Offline");
        return offline;
    }
    
    public static Variant EFSVersion(Dispatch efs) {
        // Takes the EFS Dispatch, not the port Dispatch.
        Variant efs_version = Dispatch.call(efs, "EFSVersion");
        return efs_version;
    }
    
    public static Variant CopyPCToPhone(Dispatch efs, String efsPath, String pcPath) {
        Variant copyPCToPhone = Dispatch.call(efs, "CopyPCToPhone", new Object[] {new Variant(efsPath), new Variant(pcPath)});
        return copyPCToPhone;
    }

    public static Variant CreateDirectoryAndWriteFile(Dispatch efs, String fromPath, String toPath) {
        // The from and to paths are sent as string Variants in that order, as in the two copy
        // helpers below.
        Variant createDirectoryAndWriteFile = Dispatch.call(efs, "CreateDirectoryAndWriteFile", new Object[] {new Variant(fromPath), new Variant(toPath)});
        return createDirectoryAndWriteFile;
    }
    
    public static Variant CopyPhoneToPC(Dispatch efs, String fromPath, String toPath) {
        Variant copyPhoneToPC = Dispatch.call(efs, "CopyPhoneToPC", new Object[] {new Variant(fromPath), new Variant(toPath)});
        return copyPhoneToPC;
    }
    
    public static Variant CopyFile(Dispatch efs, String fromPath, String toPath) {
        Variant copyFile = Dispatch.call(efs, "CopyFile", new Object[] {new Variant(fromPath), new Variant(toPath)});
        return copyFile;
    }
    
    public static Variant Delete(Dispatch efs, String efsPath) {
        Variant delete = Dispatch.call(efs, "Delete", new Object[] {new Variant(efsPath)});
        return delete;
    }
    
    public static Variant GetLastError(Dispatch efs,String description, String guid,String help_ctx,String help_file,String prog_src) {
        // All five strings are sent as input Variants in the order given, and the result of the
        // call is returned as is.
        Variant getLastError = Dispatch.call(efs, "GetLastError", new Object[] {new Variant(description),
                new Variant(guid),new Variant(help_ctx),new Variant(help_file),new Variant(prog_src)});
        return getLastError;
    }
    
    /**
     * Creates a component under a different ProgID and attaches DispatchEvents with a plain Object
     * as the event sink. It then prints the results of Add and Mult and checks isNull on a result
     * and on getNothing's result.
     */
    public void runTest() {
        Dispatch test = new ActiveXComponent("MathTest.Math");
        Object te = new Object();
        DispatchEvents de = new DispatchEvents(test, te);
        if (de == null) {
            System.out.println("null returned when trying to create DispatchEvents");
        }

        System.out
                .println(Dispatch.call(test, "Add", new Object[] { new Variant(1), new Variant(2) }));
        System.out
                .println(Dispatch.call(test, "Mult", new Object[] { new Variant(2), new Variant(2) }));

        Variant v = Dispatch.call(test, "Mult", new Object[] { new Variant(2), new Variant(2) });
        System.out.println("v.isNull=" + v.isNull());
        v = Dispatch.call(test, "getNothing");
        System.out.println("v.isNull=" + v.isNull());

        System.out.println("v.toDispatch=" + v.toDispatch());
    }

}
