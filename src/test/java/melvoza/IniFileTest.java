/*
 * Writes settings with IniFileWriter and reads them back with IniFileReader in a temporary
 * directory. Values with backslashes, umlauts, spaces, '=' or no text must come back unchanged,
 * while an absent key or file gives null.
 */
package melvoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    @TempDir
    Path dir;

    @Test
    void valuesComeBackVerbatimAndAbsentOnesAreNull() {
        String file = dir.resolve("settings.ini").toString();
        IniFileWriter write = new IniFileWriter(file);
        write.setValue("inputXML", "C:\\Daten\\F80 Prüfung\\f80.xml");
        // Only the first '=' of a line splits the key from the value, so the value keeps its own
        // '=' signs and its surrounding spaces.
        write.setValue("formel", " a=b = c ");
        write.setValue("leer", "");
        write.write();
        write.close();

        IniFileReader read = new IniFileReader(file);
        assertEquals("C:\\Daten\\F80 Prüfung\\f80.xml", read.getValue("inputXML"));
        assertEquals(" a=b = c ", read.getValue("formel"));
        assertEquals("", read.getValue("leer"));
        assertNull(read.getValue("dir"));
        read.close();

        assertNull(new IniFileReader(dir.resolve("fehlt.ini").toString()).getValue("dir"));
    }
}
