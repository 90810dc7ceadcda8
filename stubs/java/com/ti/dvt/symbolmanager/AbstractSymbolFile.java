// Stand-in for the host program's symbol file base class, which is not part of this library.
// It keeps its constructor's arguments and declares the one method that subclasses override.
package com.ti.dvt.symbolmanager;

/**
 * Base of the host's symbol files.
 */
public abstract class AbstractSymbolFile {
    protected String    m_sFileName;
    protected String    m_sLoadPath;
    protected long      m_nStartAddress;
    protected long      m_nEndAddress;

    /**
     * @param sFileName The file behind the symbols, or null
     * @param sLoadPath The path the file was loaded from, or null
     * @param nStartAddress The first address of the cached state range
     * @param nEndAddress The last address of the cached state range
     */
    protected AbstractSymbolFile(String sFileName, String sLoadPath, long nStartAddress, long nEndAddress) {
        this.m_sFileName        = sFileName;
        this.m_sLoadPath        = sLoadPath;
        this.m_nStartAddress    = nStartAddress;
        this.m_nEndAddress      = nEndAddress;
    }

    /**
     * Cache the state of the symbol file's address range.
     */
    protected abstract void cacheStateRange();
}
