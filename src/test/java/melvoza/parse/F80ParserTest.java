/*
 * Runs the parser as a separate Java process inside a temporary folder that holds one fixed-width
 * input file, then compares the tab-separated text output and the XML output it leaves there with
 * exact expected strings. The input is built so that lines sharing a number are merged, a line
 * with other characters in its filler columns is dropped, and the last record still appears in
 * both outputs.
 */
package melvoza.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class F80ParserTest {

    @TempDir
    Path work;

    @Test
    void eachNumberKeepsItsOwnTextAndTheLastRecordIsWritten() throws Exception {
        Path input = Files.createDirectories(work.resolve("src/main/resources")).resolve("GZDMF84M.TXT");
        // Each line is eight characters, three filler spaces, a six-digit number at offsets 11 to
        // 16, seven more characters and then the text from offset 24; the fourth line has ZZZ in
        // the filler and is expected to be skipped.
        Files.writeString(input, "ABCDEFGH   000001XXXXXXXHallo $Name$ Welt\r\n"
                + "ABCDEFGH   000001XXXXXXXzweite Zeile\r\n"
                + "ABCDEFGH   000002XXXXXXXDritte $a$ und $b$\r\n"
                + "ABCDEFGHZZZ000003XXXXXXXignoriert\r\n"
                + "ABCDEFGH   000004XXXXXXXletzte\r\n");

        // The parser reads and writes relative to its working folder, so it runs as a child process there.
        Process run = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), F80Parser.class.getName())
                .directory(work.toFile()).redirectErrorStream(true).start();
        // Draining the merged output keeps the child from blocking on a full pipe before waitFor
        // can return.
        run.getInputStream().readAllBytes();
        assertEquals(0, run.waitFor());

        assertEquals("000001\tHallo $Name$ Welt###br###zweite Zeile\r\n"
                + "000002\tDritte $a$ und $b$\r\n"
                + "000004\tletzte\r\n", Files.readString(work.resolve("f80-raw.txt")));
        // One datenpunkte entry is expected per $-delimited pair, numbered from 0 within each
        // record: one for 000001, two for 000002 and none for 000004.
        String point = "<datenpunkte><bezeichnung>id_%d</bezeichnung><wert>wert_%d</wert></datenpunkte>\r\n";
        assertEquals("<zerlegungUnstrukturiert><block>"
                + "<zeile><nummer>000001</nummer><textinhalt>Hallo $Name$ Welt###br###zweite Zeile</textinhalt>\r\n"
                + String.format(point, 0, 0) + "</zeile>\r\n"
                + "<zeile><nummer>000002</nummer><textinhalt>Dritte $a$ und $b$</textinhalt>\r\n"
                + String.format(point, 0, 0) + String.format(point, 1, 1) + "</zeile>\r\n"
                + "<zeile><nummer>000004</nummer><textinhalt>letzte</textinhalt>\r\n</zeile>\r\n"
                + "</block>\r\n</zerlegungUnstrukturiert>", Files.readString(work.resolve("f80-raw.xml")));
    }
}
