/*
 * Tests TIDisassembly on a COFF file through the native layer. The first test builds a minimal
 * little-endian object file with one section in a temporary folder, then reads a word from it by
 * run address and another by load address. The second test checks the error strings for a missing
 * file and for a file that is not COFF. It also checks that nothing stays open after a failed
 * open.
 */
package com.ti.dvt.tidisassembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.dvt.symbolmanager.COFFSymbolFile;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Disassembly of a COFF object file, through the native layer.
 */
public class COFFDisassemblyTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void disassemblesRunAndLoadAddressesOfASection() throws Exception {
        // File header, one section header (load 0x8000, run 0x100, 8 bytes of raw data at 70), the data
        ByteBuffer coff = ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN);
        // The version id at offset 0 is written little-endian, so the first byte is C2 and
        // COFFSymbolFile picks little-endian. Offset 2 holds one section, and offset 16 stays 0,
        // so the section header starts right after the 22-byte file header.
        coff.putShort(0, (short)0x00C2).putShort(2, (short)1);
        // Section header fields: load address at +8, run address at +12, size at +16, and raw data
        // offset at +20.
        coff.putInt(22 + 8, 0x8000).putInt(22 + 12, 0x100).putInt(22 + 16, 8).putInt(22 + 20, 70);
        coff.position(70);
        coff.put(new byte[] {0x78, 0x56, 0x34, 0x12, 0x11, 0x22, 0x33, 0x44});
        File file = this.m_folder.newFile("test.out");
        Files.write(file.toPath(), coff.array());

        TIDisassembly disassembly = new TIDisassembly();
        assertNull(disassembly.disassemblyOpen(file.getPath(), new COFFSymbolFile(file.getPath())));
        // Run address 0x104 is 4 bytes into the section at run address 0x100, so it reads file
        // offset 74, where bytes 11 22 33 44 give 0x44332211.
        assertEquals("00000104 .word 0x44332211", disassembly.disassemblyAddr(0x104));
        // With load address 0x8000 the read starts at offset 70, and bytes 78 56 34 12 give
        // 0x12345678.
        assertEquals("00008000 .word 0x12345678", disassembly.disassemblyAddr(0x8000, 0x8000));
    }

    @Test
    public void missingOrNonCOFFFileIsNotOpened() throws Exception {
        TIDisassembly disassembly = new TIDisassembly();
        assertEquals("Could not open COFF file.", disassembly.disassemblyOpen(this.m_folder.getRoot() + "/none.out", null));

        File file = this.m_folder.newFile("text.txt");
        Files.write(file.toPath(), "not an object file".getBytes());
        assertEquals("The file is not a COFF object file.", disassembly.disassemblyOpen(file.getPath(), null));
        // After a failed open, the opcode count is -1, the same value other tests see after
        // disassemblyClose.
        assertEquals(-1, disassembly.getNumOfOpCodes(0));
    }
}
