/*
 * Command-line example that opens one TIDisassembly either on a MemoryCPU built from an image file
 * or on a COFF file, then prints one disassembly line per 4-byte step. In cpu mode every whole
 * word of the image is printed with its opcode count, followed by the minimum opcode size. In coff
 * mode COUNT words are printed from a hex start address. disassemblyClose runs last, except when
 * the COFF open returns an error.
 */
import com.ti.dvt.ideadapter.MemoryCPU;
import com.ti.dvt.symbolmanager.COFFSymbolFile;
import com.ti.dvt.tidisassembly.TIDisassembly;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Disassembles a memory image on a little-endian CPU, or words of a COFF file:
 *   java -cp target/tidisassembly-1.0.jar example/Disassemble.java cpu IMAGE SUBFAMILY
 *   java -cp target/tidisassembly-1.0.jar example/Disassemble.java coff FILE ADDRESS COUNT
 */
public class Disassemble {
    public static void main(String[] args) throws Exception {
        TIDisassembly disassembly = new TIDisassembly();

        if(args[0].equals("cpu")) {
            byte[] anImage = Files.readAllBytes(Paths.get(args[1]));

            // Family 0, revision 0 and little-endian are fixed here, so only the subfamily comes
            // from the command line.
            disassembly.disassemblyOpen(new MemoryCPU(0, Integer.parseInt(args[2]), 0, false, anImage));
            // The loop stops once fewer than 4 bytes remain, so a 10-byte image prints addresses 0
            // and 4 and skips the last 2 bytes.
            for(long nAddress = 0; nAddress + 4 <= anImage.length; nAddress += 4) {
                System.out.printf("%08x  %s  (%d opcodes)%n", nAddress, disassembly.disassemblyAddr(nAddress),
                        disassembly.getNumOfOpCodes(nAddress));
            }
            System.out.println("minimum opcode size: " + disassembly.getMinOpCodeSize());
        } else {
            // The COFFSymbolFile constructor reads the file first, so an unreadable file throws
            // here rather than coming back as sError.
            String sError = disassembly.disassemblyOpen(args[1], new COFFSymbolFile(args[1]));
            // The address is parsed as hex and the count as decimal.
            long nAddress = Long.parseLong(args[2], 16);

            if(sError != null) {
                System.out.println(sError);
                return;
            }
            for(int i=0; i<Integer.parseInt(args[3]); i++, nAddress += 4) {
                System.out.println(disassembly.disassemblyAddr(nAddress));
            }
        }
        disassembly.disassemblyClose();
    }
}
