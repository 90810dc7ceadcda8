package com.ti.dvt.tidisassembly;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.AbstractSymbolFile;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;

import org.w3c.dom.Element;

/**
 * This is mainly used to emulate a symbol file, when we want to read directly from CPU memory instead of an object file.
 * Most of the symbol and section queries are stubbed.
 *
 */
public class CPUSymbolFile extends AbstractSymbolFile implements ISymbolFile {

    private IDECPU m_cpu;

    /**
     * Create the emulated symbol file
     * @param cpu The associated CPU instance
     */
    public CPUSymbolFile(IDECPU cpu) {
        // No file backs this instance, so the base class gets null and zero arguments; all data
        // comes from the CPU.
        super(null, null, 0, 0);
        this.m_cpu = cpu;
    }

    /**
     * Get the endienness of the associated CPU
     * @see com.ti.dvt.symbolmanager.ISymbolFile#isBigEndian()
     */
	public boolean isBigEndian() {
        return this.m_cpu.isBigEndian();
    }

    /**
     * Just returns the same address passed to it right now
     * @see com.ti.dvt.symbolmanager.ISymbolFile#getAddress(long, long)
     */
    public long getAddress(long nAddress, long nLoadAddress) {
        // Virtual and load addresses are treated as identical, so TIDisassembly caches each CPU
        // address under its own value.
        return nAddress;
    }

    /**
     * This will read from the CPU instance, and copy the data over to the destination buffer
     * @see com.ti.dvt.symbolmanager.ISymbolFile#getSectionDataByAddress(long, long, byte[])
     */
    public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData) {
        long nDataRead = 0;
        int[] anBuffer;

        // -1 marks an unset address; the load address is read instead.
        if(nAddress == -1) {
            nAddress = nLoadAddress;
        }

        // One int per destination byte; readMemory fills ints, which are narrowed below.
        anBuffer = new int[anSectionData.length];

        // A return of 0 counts as success. On any other result the destination is left untouched
        // and 0 is returned, so callers get either the full length or nothing.
        if(this.m_cpu.readMemory(nAddress, (short)0, 0, anBuffer) == 0) {
            for(int i=0; i<anSectionData.length; i++) {
                // The cast keeps only the low 8 bits, e.g. 0x1A5 becomes 0xA5 (-91 as a Java
                // byte).
                anSectionData[i] = (byte)anBuffer[i];
            }

            nDataRead = anSectionData.length;
        }

        return nDataRead;
    }

    @Override
    protected void cacheStateRange() {

    }

    //------------------------------------------------------------------------
    //Remainder of functions not yet implemented and stubbed
    //------------------------------------------------------------------------

    public int getNumberSymbols() {
        // Symbol and section queries report no entries; callers get 0, false or null and must
        // handle null.
        return 0;
    }
    public ISymbol getSymbolByIndex(int index) {
        return null;
    }
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch) {
        return null;
    }
    public ISymbol getBestSymbolByAddress(long nAddress, boolean bExactMatch, boolean bGlobalPriority) {
        return null;
    }
    public ISymbol[] getSymbolByAddress(long nAddress, boolean bExactMatch) {
        return null;
    }
    public ISymbol getSymbolByName(String sName) {
        return null;
    }
    public ISymbol getFunctionSymbolByAddress(long nAddress, long nLoadAddress, boolean bExactMatch, boolean bGenFunction, Element userFunctionsNode) {
        return null;
    }
    public ISymbol getFunctionSymbolByName(String sName) {
        return null;
    }
    public String getSectionNameByAddress(long nAddress, long nLoadAddress,	boolean bExactMatch) {
        return null;
    }
    public int getNumSections() {
        return 0;
    }
    public String getSectionName(int sectionIndex) {
        return null;
    }
    public long getSectionAddress(int sectionIndex) {
        return 0;
    }
    public long getSectionLoadAddress(int sectionIndex) {
        return 0;
    }
    public long getSectionLength(int sectionIndex) {
        return 0;
    }
    public boolean isCodeSection(int sectionIndex) {
        return false;
    }
    public boolean isDataSection(int sectionIndex) {
        return false;
    }
}
