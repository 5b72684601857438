/*
 * Feeds the same text to ObjectReader once as a file path and once as a stream. Values must come
 * out one per call in line order, skipping blank lines. A missing file or a failing stream must
 * raise UncheckedIOException already in the constructor.
 */
package melvoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectReaderTest {

    /**
     * Mixes CRLF and LF line ends and puts blank lines between values. The second value is above
     * the int range, so it tests getLong.
     */
    private static final String LINES = "42\r\n\r\n9876543210\n\nzwei Worte\n";

    @Test
    void valuesAreReadInLineOrderFromAFileAndAStream(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("werte.txt"), LINES);
        for (ObjectReader read : List.of(new ObjectReader(file.toString()),
                new ObjectReader(new ByteArrayInputStream(LINES.getBytes())))) {
            assertEquals(42, read.getInt());
            assertEquals(9876543210L, read.getLong());
            assertEquals("zwei Worte", read.getString());
            // Once the lines are used up, the getters return 0, 0L and null instead of failing.
            assertEquals(0, read.getInt());
            assertEquals(0L, read.getLong());
            assertNull(read.getString());
        }
    }

    @Test
    void inputThatCannotBeReadIsReported(@TempDir Path dir) {
        assertThrows(UncheckedIOException.class, () -> new ObjectReader(dir.resolve("fehlt.txt").toString()));
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Lesefehler");
            }
        };
        assertThrows(UncheckedIOException.class, () -> new ObjectReader(failing));
    }
}
