package com.ti.dvt.tidisassembly;

import com.ti.dvt.symbolmanager.ISymbolFile;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * This is the JNI wrapper layer around the TIDisassembly code. It loads teh library, defines the external C functions, and the
 * C function wrapper layer.
 */
public class TIDisassemblyJNI {
    static {
        // Path of this class's package folder. From a jar it looks like
        // "file:/opt/x/lib.jar!/com/ti/dvt/tidisassembly/"; from a class folder it looks like
        // "/opt/x/bin/com/ti/dvt/tidisassembly/".
        String sDLLPath = TIDisassemblyJNI.class.getResource("").getPath();

        //Derive the base folder from the jar location or the bin folder; otherwise use the library path
        if(sDLLPath.indexOf("!") != -1) {
            try {
                // Keep the text before "!" and parse it as a URL: "file:/opt/x/lib.jar" gives
                // "/opt/x/lib.jar".
                sDLLPath = new URL(sDLLPath.substring(0, sDLLPath.indexOf("!"))).getPath();
            } catch (MalformedURLException e) {
                // On a malformed URL the full jar-form path is kept and used below.
                e.printStackTrace();
            }
        } else if (sDLLPath.lastIndexOf("bin")!=-1) {
            // "/opt/x/bin/com/..." becomes "/opt/x/".
            sDLLPath = sDLLPath.substring(0, sDLLPath.lastIndexOf("bin"));
        } else {
            // null selects loading by name from java.library.path.
            sDLLPath = null;
        }

        // In both branches a failed load leaves the static initializer and the class cannot be
        // used. Both branches load the same list in the same order, so keep them in step.
        if(sDLLPath == null) {
            // The two runtime libraries are loaded on Windows only, before all the others.
            if(System.getProperty("os.name").contains("Windows")) {
                System.loadLibrary("msvcp71");
                System.loadLibrary("msvcr71");
            }

            //Specify the application name of the library
            System.loadLibrary("dvt_tpiarm");
            System.loadLibrary("dvt_tpiarm_x");
            System.loadLibrary("dvt_tpic55xp");
            System.loadLibrary("dvt_tpi55xx");
            System.loadLibrary("dvt_tpic6x");
            System.loadLibrary("dvt_ti_targetdb_parser");
            System.loadLibrary("dvt_disassemble_c6x");
            System.loadLibrary("dvt_tpi");
            System.loadLibrary("dvt_TIDisas");
            System.loadLibrary("TIDisassemblyCppJni");
        } else {
            // The URL path keeps escapes such as "%20" for a space; decode them into a file path.
            sDLLPath = URI.create(sDLLPath).getPath();

            // Cut to the containing folder: "/opt/x/lib.jar" gives "/opt/x/", and "/opt/x/" stays
            // as is. The platform folder is then appended, e.g. "/opt/x/os/linux/".
            sDLLPath = sDLLPath.substring(0, sDLLPath.lastIndexOf("/")+1);

            //Select the platform specific library folder
            if(System.getProperty("os.name").contains("Windows")) {
                sDLLPath += "os/win32/";
            } else {
                sDLLPath += "os/linux/";
            }

            if(System.getProperty("os.name").contains("Windows")) {
                System.load(sDLLPath + System.mapLibraryName("msvcp71"));
                System.load(sDLLPath + System.mapLibraryName("msvcr71"));
            }

            //Specify the application name of the library
            System.load(sDLLPath + System.mapLibraryName("dvt_tpiarm"));
            System.load(sDLLPath + System.mapLibraryName("dvt_tpiarm_x"));
            System.load(sDLLPath + System.mapLibraryName("dvt_tpic55xp"));
            System.load(sDLLPath + System.mapLibraryName("dvt_tpi55xx"));
            System.load(sDLLPath + System.mapLibraryName("dvt_tpic6x"));
            System.load(sDLLPath + System.mapLibraryName("dvt_ti_targetdb_parser"));
            System.load(sDLLPath + System.mapLibraryName("dvt_disassemble_c6x"));
            System.load(sDLLPath + System.mapLibraryName("dvt_tpi"));
            System.load(sDLLPath + System.mapLibraryName("dvt_TIDisas"));
            System.load(sDLLPath + System.mapLibraryName("TIDisassemblyCppJni"));
        }
    }

    //Native DLL calls and all of the appropriate parameters

    /**
     * This will launch the TIDisassembler DLL, using either a COFF file (with optional symbol validation) or CPU instance
     *
     * @param file
     *            The COFF object file that will be disassembled (or null if we are disassembling from a CPU)
     * @param symbolFile
     *            Pointer to a Symbol file instance, if symbols are need during disassembly
     * @param nFamily
     *            The CPU family that will be disassembled ("TPI_FAMILY")
     * @param nSubFamily
     *            The CPU subfamily that will be disassembled (e.g. "TPI_C54x")
     * @param nRevision
     *            The CPU revision that will be disassembled
     * @return A long pointer to the created disassembler instance, or 0 if it couldn't be created
     */
    public synchronized static native long DisassemblyOpen(String file, ISymbolFile symbolFile, int nFamily, int nSubFamily,
            int nRevision);

    /**
     * After disassemblyOpen, verify with this function to see if the disassembly was created successfully
     *
     * @param handle
     *            The ptr to the TIDisassembly Instance
     * @return A string containing text describing the error that occurred, or null if no error occurred
     */
    public synchronized static native String GetDisassemblyOpenErrorString(long handle);

    /**
     * This will disassemble a specific address, and return it as a string
     *
     * @param handle
     *            The ptr to the TIDisassembly Instance
     * @param disAddress
     *            The address to disassemble
     * @param loadAddress
     *            If set, then disAddress is a load address, not virtual
     * @return A string containing the disassembled instruction
     */
    public synchronized static native String DisassembleAddr(long handle, long disAddress, boolean loadAddress);

    /**
     * Get the number of instructions at this address
     *
     * @param handle
     *            The ptr to the TIDisassembly Instance
     * @param disAddress
     *            The address the query is for
     * @param bLoadAddress
     *            Set if this is a load address and not a virtual address
     * @return The number of opcodes at this address
     */
    public synchronized static native int GetNumOfOpCodes(long handle, long disAddress, boolean bLoadAddress);

    /**
     * Returns the number of bytes for each opcode in the associated processor
     * @param handle
     *            The ptr to the TIDisassembly Instance
     *
     * @return The number of bytes per opcode
     */
    public synchronized static native int GetMinOpCodeSize(long handle);

    /**
     * Close this disassembly instance, and free up internal data structures
     *
     * @param handle
     *            The ptr to the TIDisassembly Instance
     */
    public synchronized static native void DisassemblyClose(long handle);
}
