// Stand-in for the host program's CPU device, which is not part of this library.
// It answers from a plain byte array that holds the memory from address 0.
package com.ti.dvt.ideadapter;

/**
 * A CPU whose memory is a byte array.
 */
public class MemoryCPU implements IDECPU {
    private int     m_nFamily;
    private int     m_nSubFamily;
    private int     m_nRevision;
    private boolean m_bBigEndian;
    private byte[]  m_anMemory;

    /**
     * @param nFamily The CPU family
     * @param nSubFamily The CPU subfamily
     * @param nRevision The CPU revision
     * @param bBigEndian true for a big-endian CPU
     * @param anMemory The memory, from address 0
     */
    public MemoryCPU(int nFamily, int nSubFamily, int nRevision, boolean bBigEndian, byte[] anMemory) {
        this.m_nFamily      = nFamily;
        this.m_nSubFamily   = nSubFamily;
        this.m_nRevision    = nRevision;
        this.m_bBigEndian   = bBigEndian;
        this.m_anMemory     = anMemory;
    }

    public boolean isBigEndian() {
        return this.m_bBigEndian;
    }

    /**
     * Fill the buffer one byte per int.
     * @return 0, or 1 when the range falls outside the memory
     */
    public int readMemory(long nAddress, short nPage, int nFlags, int[] anBuffer) {
        if(nAddress < 0 || nAddress + anBuffer.length > this.m_anMemory.length) {
            return 1;
        }
        for(int i=0; i<anBuffer.length; i++) {
            anBuffer[i] = this.m_anMemory[(int)nAddress + i] & 0xFF;
        }
        return 0;
    }

    public int getCPUFamily() {
        return this.m_nFamily;
    }

    public int getCPUSubFamily() {
        return this.m_nSubFamily;
    }

    public int getCPURevision() {
        return this.m_nRevision;
    }
}
