/*
 * Tests TIDisassembly on a MemoryCPU whose memory is the eight bytes of m_anMemory. The tests
 * cover byte order, the output for subfamily 66, opcode counts, reads past the end of memory,
 * answers kept until close, and loading the native libraries from a folder whose path has a space.
 * Each test opens its own instance through open, which asserts that opening returned null.
 */
package com.ti.dvt.tidisassembly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.dvt.ideadapter.MemoryCPU;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Disassembly on a live CPU, through the native layer.
 */
public class TIDisassemblyTest {
    /**
     * There are two words here: the first reads as 0x12345678 little-endian and 0x78563412
     * big-endian. JUnit 4 makes a new test object for each test, so the change one test makes to
     * this array does not carry over to another.
     */
    private byte[] m_anMemory = {0x78, 0x56, 0x34, 0x12, 0x11, 0x22, 0x33, 0x44};

    @Rule
    public TemporaryFolder m_tempFolder = new TemporaryFolder();

    // Open a disassembly on a CPU over m_anMemory
    private TIDisassembly open(int nSubFamily, boolean bBigEndian) {
        TIDisassembly disassembly = new TIDisassembly();
        // Family 1 and revision 0 are fixed, so only the subfamily and byte order vary between
        // tests.
        assertNull(disassembly.disassemblyOpen(new MemoryCPU(1, nSubFamily, 0, bBigEndian, this.m_anMemory)));
        return disassembly;
    }

    @Test
    public void disassemblesVirtualAndLoadAddressesInTheCPUByteOrder() {
        TIDisassembly little = open(0, false);
        assertEquals("00000000 .word 0x12345678", little.disassemblyAddr(0));
        // The second argument is the load address, here the same as the virtual address 4.
        assertEquals("00000004 .word 0x44332211", little.disassemblyAddr(4, 4));

        TIDisassembly big = open(0, true);
        assertEquals("00000000 .word 0x78563412", big.disassemblyAddr(0));
        assertEquals("00000004 .word 0x11223344", big.disassemblyAddr(4, 4));
    }

    @Test
    public void subFamily66StripsTheAddressColumn() {
        // Subfamily 66 puts spaces where other subfamilies print the 8-digit address.
        assertEquals("   .word 0x12345678", open(66, false).disassemblyAddr(0));
    }

    @Test
    public void countsOpCodesAndOpCodeSize() {
        TIDisassembly disassembly = open(0, false);
        assertEquals(1, disassembly.getNumOfOpCodes(4));
        assertEquals(4, disassembly.getMinOpCodeSize());
    }

    @Test
    public void addressOutsideMemoryGivesNothing() {
        TIDisassembly disassembly = open(0, false);
        // Address 8 is just past the 8-byte memory, where MemoryCPU.readMemory returns 1. The
        // result is null text and 0 opcodes, unlike the -1 seen after close.
        assertNull(disassembly.disassemblyAddr(8));
        assertEquals(0, disassembly.getNumOfOpCodes(8));
    }

    @Test
    public void answersFromTheCachesUntilClosed() {
        TIDisassembly disassembly = open(0, false);
        assertEquals("00000000 .word 0x12345678", disassembly.disassemblyAddr(0));
        assertEquals(1, disassembly.getNumOfOpCodes(0));
        // The memory changes after the first reads, yet the same text comes back, so
        // disassemblyAddr answers from a cache, not from a fresh read.
        this.m_anMemory[0] = 0;
        assertEquals("00000000 .word 0x12345678", disassembly.disassemblyAddr(0));

        disassembly.disassemblyClose();
        assertEquals(-1, disassembly.getNumOfOpCodes(0));
    }

    @Test
    public void loadsTheLibrariesBesideABinFolderWhosePathHasASpace() throws Exception {
        File app = this.m_tempFolder.newFolder("my app");
        // The folder TIDisassembly was loaded from becomes "my app/bin", and the parent of
        // java.library.path becomes "my app/os".
        copy(Paths.get(TIDisassembly.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                app.toPath().resolve("bin"));
        copy(Paths.get(System.getProperty("java.library.path")).getParent(), app.toPath().resolve("os"));

        // A loader of its own, so the class loads its libraries from "my app/os/linux/"
        URL[] aURLs = {new File(app, "bin").toURI().toURL()};
        // The platform loader is the parent, so TIDisassembly is not found on the test's class
        // path and is defined anew from the copied bin folder.
        try (URLClassLoader loader = new URLClassLoader(aURLs, ClassLoader.getPlatformClassLoader())) {
            Object disassembly = loader.loadClass(TIDisassembly.class.getName()).getConstructor().newInstance();
            // Reflection is needed because the class from this loader is not the TIDisassembly
            // type this test compiles against, so a cast would fail.
            assertEquals(4, disassembly.getClass().getMethod("getMinOpCodeSize").invoke(disassembly));
        }
    }

    // Copy a folder with all it holds
    private static void copy(Path from, Path to) throws IOException {
        // Files.walk lists a folder before what it holds, and its first entry is the source folder
        // itself, which relativizes to an empty path. Each target folder is therefore created
        // before anything is copied into it.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, to.resolve(from.relativize(path).toString()));
            }
        }
    }
}
