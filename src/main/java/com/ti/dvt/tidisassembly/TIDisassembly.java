package com.ti.dvt.tidisassembly;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbolFile;

import java.util.HashMap;

/**
 * This is the wrapper interface for the JNI calls to the TI Disassembler C++ code. It can interact with either a COFF file, or
 * an actual live CPU instance. For a COFF file, it can also use a symbol file to aid in the disassembly (e.g. function names and such)
 * If a CPU is passed to it, it can gather most of the same information directly from the CPU.
 *
 */
public final class TIDisassembly {
    //Hashes to cache data about addresses that were looked up
    private HashMap<Long, String>   m_disassembly = null;
    /**
     * Keyed by address; a load address is kept under its complement (~address), apart from the
     * same virtual address.
     */
    private HashMap<Long, Integer>  m_nOpCodes = null;
    /**
     * 0 means no instance is open; the queries check it before calling into native code.
     */
    private long                    m_tiDisasmDLL = 0;          //Pointer to the instance of the TIDisassembly DLL
    private ISymbolFile             m_symbolFile = null;        //Pointer to the associated symbol file

    /**
     * Kept only to pick the output formatting in disassemblyAddr.
     */
    int subFamily;

    public TIDisassembly() {
        this.m_disassembly  = new HashMap<Long, String>();
        this.m_nOpCodes     = new HashMap<Long, Integer>();
    }

    /**
     * Launches the TIDisassembler DLL, and associates it with a specific CPU. Derives the endianness of the file
     * from the CPU.
     * @param cpu The CPU to associate the disassembly engine with
     * @return A descriptive error string if one occurred, otherwise NULL
     */
    public String disassemblyOpen(IDECPU cpu){
        // The CPU is not passed to native code directly; it is reached through a CPUSymbolFile
        // wrapper, with family, subfamily and revision read from the CPU.
        return disassemblyOpen(null, new CPUSymbolFile(cpu), cpu.getCPUFamily(), cpu.getCPUSubFamily(), cpu.getCPURevision());
    }

    /**
     * This will launch the TIDisassembler DLL, using a COFF file instead of a CPU instance
     * @param file The COFF object file that will be disassembled
     * @param symbolFile Pointer to a symbol file instance, if symbols are need during disassembly
     * @return A descriptive error string if one occurred, otherwise NULL
     */
    public String disassemblyOpen(String file, ISymbolFile symbolFile){
    	// Family, subfamily and revision stay 0 here, so the subfamily 66 formatting never applies
    	// to files opened this way.
    	return disassemblyOpen(file, symbolFile, 0, 0, 0);
    }

    /**
     * This will launch the TIDisassembler DLL, using either a COFF file (with optional symbol validation) or symbol instance
     * @param file The COFF object file that will be disassembled (or null if we are disassembling from a CPU)
     * @param symbolFile Pointer to a symbol file instance, if symbols are need during disassembly
     * @param nFamily The CPU family that will be disassembled ("TPI_FAMILY")
     * @param nSubFamily The CPU subfamily that will be disassembled (e.g. "TPI_C54x")
     * @param nRevision The CPU revision that will be disassembled
     * @return A descriptive error string if one occurred, otherwise NULL
     */
    public String disassemblyOpen(String file, ISymbolFile symbolFile, int nFamily, int nSubFamily, int nRevision){
        String sErrorString = null;

        this.m_symbolFile = symbolFile;
        this.m_tiDisasmDLL = TIDisassemblyJNI.DisassemblyOpen(file, symbolFile, nFamily, nSubFamily, nRevision);
        subFamily = nSubFamily;
        // A nonzero handle can still carry an open error. The instance is then closed, so a handle
        // is kept only when null is returned.
        if(this.m_tiDisasmDLL != 0) {
            sErrorString = TIDisassemblyJNI.GetDisassemblyOpenErrorString(this.m_tiDisasmDLL);

            if(sErrorString != null) {
                disassemblyClose();
            }
        } else {
            // With a zero handle there is no instance to ask, so a fixed message is returned.
            sErrorString = "Could not open COFF file.";
        }

        return sErrorString;
    }

    /**
     * This will disassemble a specific address, treating it as a virtual address, and not a load address
     * @param disAddress The address to disassemble
     * @return NULL if a problem occured (e.g. trying to disassemble from a non-executable region), otherwise the disassembled string
     */
    public String disassemblyAddr(long disAddress){
        return disassemblyAddr(disAddress, -1);
    }

    /**
     * This will disassemble a specific address, treating it as either a virtual or load address
     * @param disAddress The address to disassemble (virtual by default)
     * @param disLoadAddress When this is specified, disAddress is treated as a load address instead of a virtual address
     * @return NULL if a problem occured (e.g. trying to disassemble from a non-executable region), otherwise the disassembled string
     */
    public String disassemblyAddr(long disAddress, long disLoadAddress){
        String ret;

        // Translate first, so the cache key is the translated address. This needs an open symbol
        // file; after disassemblyClose m_symbolFile is null.
        disAddress  = this.m_symbolFile.getAddress(disAddress, disLoadAddress);
        ret         = this.m_disassembly.get(disAddress);

        if(ret == null) {
            if(this.m_tiDisasmDLL != 0) {
                //Disassemble this address via the associated disassembly instance
                ret = TIDisassemblyJNI.DisassembleAddr(this.m_tiDisasmDLL, disAddress, disLoadAddress != -1);
                // A null result is still put into the cache below, but HashMap.get reads it back
                // as null, so such addresses are asked again on every call.
                if( ret != null)
                {
                	StringBuilder disasmStr = new StringBuilder(ret);
                	//Subfamily 66: strip the leading address column and align non-parallel instructions
                	if( subFamily == 66 )
                	{
                		// Subfamily 66 output starts with an address column. If position 4 is a
                		// space, 5 characters are dropped, otherwise 9. A shorter string throws
                		// StringIndexOutOfBoundsException.
                		if( disasmStr.charAt( 4 ) == ' ' )
                			disasmStr.delete( 0, 5 );
                		else
                			disasmStr.delete( 0, 9 );
                		// Lines not starting with '|' get three spaces so they line up with
                		// parallel-instruction lines. For example, "0000 ADD" becomes "ADD" and
                		// then "   ADD", while "0000 || ADD" becomes "|| ADD".
                		if( disasmStr.charAt( 0 ) != '|' )
                		{
                			disasmStr.insert( 0, "   " );
                		}
                	}
                	ret = disasmStr.toString( );
                }

                //Add this to the hash so that it doesn't have to be continually looked up
                this.m_disassembly.put(disAddress, ret);
            }
        }

        return ret;
    }

    /**
     * Get the number of instructions at this address
     * @param disAddress The address the query is for
     * @return The number of opcodes at this address, or -1 if it couldn't be retrieved
     */
    public int getNumOfOpCodes(long disAddress){
        return getNumOfOpCodes(disAddress, false);
    }

    /**
     * Get the number of instructions at this address
     * @param disAddress The address the query is for
     * @param bLoadAddress Set if this is a load address and not a virtual address
     * @return The number of opcodes at this address, or -1 if it couldn't be retrieved
     */
    public int getNumOfOpCodes(long disAddress, boolean bLoadAddress){
        // Looked up by the raw address, without the symbol-file translation that disassemblyAddr
        // applies; a load address under its complement.
        Long nKey = (bLoadAddress ? ~disAddress : disAddress);
        Integer nNumOfOpCodes = this.m_nOpCodes.get(nKey);

        if(nNumOfOpCodes == null) {
            if(this.m_tiDisasmDLL != 0) {
                //Get the number of opcodes from the TI Disassembly DLL
                nNumOfOpCodes = TIDisassemblyJNI.GetNumOfOpCodes(this.m_tiDisasmDLL, disAddress, bLoadAddress);

                //Add this to the hash so that we don't have to continually repeat the same query
                this.m_nOpCodes.put(nKey, nNumOfOpCodes);
            }
        }

        // -1 only when nothing is cached and no instance is open.
        return (nNumOfOpCodes != null ? nNumOfOpCodes : -1);
    }

    /**
     * Returns the number of bytes for each opcode in the associated processor
     * @return The number of bytes for each instruction
     */
    public int getMinOpCodeSize(){
        // Unlike the other queries, this one is neither cached nor checked for a zero handle.
        return TIDisassemblyJNI.GetMinOpCodeSize(this.m_tiDisasmDLL);
    }

    /**
     * This will close the associated disassembly instance and clear the cached lookups
     */
    public void disassemblyClose(){
        this.m_symbolFile = null;
        // The native close comes before zeroing the handle; once it is 0, later queries skip
        // native code. The caches are cleared because their entries belong to the closed instance.
        TIDisassemblyJNI.DisassemblyClose(this.m_tiDisasmDLL);
        this.m_tiDisasmDLL = 0;
        this.m_disassembly.clear();
        this.m_nOpCodes.clear();
    }
}
