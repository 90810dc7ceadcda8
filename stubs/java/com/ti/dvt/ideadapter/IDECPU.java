// Stand-in for the host program's CPU interface, which is not part of this library.
// Only the members that this library calls are declared.
package com.ti.dvt.ideadapter;

/**
 * A live CPU of the host program, as the disassembler reads it.
 */
public interface IDECPU {

    /**
     * @return true if the CPU is big-endian
     */
    boolean isBigEndian();

    /**
     * Read memory from the CPU, one int per byte.
     * @param nAddress The first address to read
     * @param nPage The memory page
     * @param nFlags Read flags
     * @param anBuffer Filled with one byte per int
     * @return 0 on success, otherwise an error code
     */
    int readMemory(long nAddress, short nPage, int nFlags, int[] anBuffer);

    /**
     * @return The CPU family
     */
    int getCPUFamily();

    /**
     * @return The CPU subfamily
     */
    int getCPUSubFamily();

    /**
     * @return The CPU revision
     */
    int getCPURevision();
}
