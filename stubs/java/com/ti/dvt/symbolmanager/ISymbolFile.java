// Stand-in for the host program's symbol file interface, which is not part of this library.
// Only the members that this library calls are declared.
package com.ti.dvt.symbolmanager;

/**
 * A symbol file that the disassembler reads its data from.
 */
public interface ISymbolFile {

    /**
     * @return true if the file's data is big-endian
     */
    boolean isBigEndian();

    /**
     * Translate an address.
     * @param nAddress The virtual address, or -1
     * @param nLoadAddress The load address, or -1
     * @return The address that the data is kept under
     */
    long getAddress(long nAddress, long nLoadAddress);

    /**
     * Copy the data at an address.
     * @param nAddress The virtual address, or -1 to use the load address
     * @param nLoadAddress The load address
     * @param anSectionData Filled with the data
     * @return The number of bytes copied
     */
    long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData);
}
