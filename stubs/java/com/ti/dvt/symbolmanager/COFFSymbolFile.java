// Stand-in for the host program's symbol manager, which is not part of this library.
// It reads a COFF object file's section headers and serves their raw data.
package com.ti.dvt.symbolmanager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A symbol file over a COFF object file.
 */
public class COFFSymbolFile implements ISymbolFile {
    private static final int    FILE_HEADER_SIZE    = 22;
    private static final int    SECTION_HEADER_SIZE = 48;

    private ByteBuffer  m_file;

    /**
     * Read the COFF file
     * @param sPath The file's path
     * @throws IOException If the file can't be read
     */
    public COFFSymbolFile(String sPath) throws IOException {
        this.m_file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(sPath)));
        // Version id 0x00C2 in the file's byte order: bytes 00 C2 mean big-endian
        this.m_file.order(this.m_file.get(0) == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    public boolean isBigEndian() {
        return this.m_file.order() == ByteOrder.BIG_ENDIAN;
    }

    public long getAddress(long nAddress, long nLoadAddress) {
        return nAddress;
    }

    /**
     * Copy a section's raw data, found by run address, or by load address when nAddress is -1
     * @return The number of bytes copied, or 0 where the range is not inside a section with raw data
     */
    public long getSectionDataByAddress(long nAddress, long nLoadAddress, byte[] anSectionData) {
        int nHeader = FILE_HEADER_SIZE + (this.m_file.getShort(16) & 0xFFFF);
        // Load address at offset 8 of a section header, run address at 12
        int nAddressOffset = (nAddress == -1 ? 8 : 12);
        long nFind = (nAddress == -1 ? nLoadAddress : nAddress);

        for(int i=0; i<(this.m_file.getShort(2) & 0xFFFF); i++, nHeader += SECTION_HEADER_SIZE) {
            long nStart = this.m_file.getInt(nHeader + nAddressOffset) & 0xFFFFFFFFL;
            long nSize = this.m_file.getInt(nHeader + 16) & 0xFFFFFFFFL;
            int nData = this.m_file.getInt(nHeader + 20);

            if(nData != 0 && nFind >= nStart && nFind + anSectionData.length <= nStart + nSize) {
                this.m_file.get(nData + (int)(nFind - nStart), anSectionData);
                return anSectionData.length;
            }
        }
        return 0;
    }
}
