/*
 * Checks the tokenizer through its public behaviour: separators inside quotes and brackets, the
 * choice among several separators, empty elements, the quote-stripping helper and the demo main
 * method. Two helpers collect every token it yields, in order.
 */
package melvoza.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class FlexibleStringTokenizerTest {

    private static List<String> tokens(FlexibleStringTokenizer tok) {
        List<String> all = new ArrayList<>();
        tok.forEach(all::add);
        return all;
    }

    private static List<String> tokens(String input, String... separators) {
        // A TreeSet orders the separators, so the order of the arguments does not decide ties; the
        // set's natural order does.
        return tokens(new FlexibleStringTokenizer(input, new TreeSet<>(List.of(separators))));
    }

    @Test
    void separatorsInsideQuotesAndBracketsStayInTheirToken() {
        assertEquals(List.of("a", "\"b c\"", "'d e'", "(f g)", "[h i]", "{j k}", "l"),
                tokens("a \"b c\" 'd e' (f g) [h i] {j k} l", " "));
        FlexibleStringTokenizer plain = new FlexibleStringTokenizer("(f g)");
        plain.setConsiderBrackets(false);
        assertEquals(List.of("(f", "g)"), tokens(plain));
    }

    @Test
    void theEarliestSeparatorWinsAndOnATieTheFirstInTheSet() {
        assertEquals(List.of("a", "b", "c"), tokens("a;b,c", ",", ";"));
        // Both "," and ", " match at offset 1; "," sorts before ", " in the set, so it wins and
        // the space stays at the start of the second token.
        assertEquals(List.of("a", " b"), tokens("a, b", ", ", ","));
    }

    @Test
    void emptyElementsAreDroppedUnlessAcceptedAndTheEmptyTokenGivesAnEmptyString() {
        assertEquals(List.of("a", "b"), tokens("a,,b", ","));
        // The literal <empty> token stands for an empty element, so it survives where the bare
        // ",," above is dropped.
        assertEquals(List.of("a", "", "b"), tokens("a,<empty>,b", ","));
        FlexibleStringTokenizer accepting = new FlexibleStringTokenizer("a,,b", ",");
        accepting.setAcceptEmptyElements(true);
        assertEquals(List.of("a", "", "b"), tokens(accepting));
    }

    @Test
    void clearQuotesAndTrim() {
        assertEquals("a b", FlexibleStringTokenizer.clearQuotesAndTrim("\"\"a b\"\""));
        // Surrounding spaces are trimmed, but the single pair of quotes here is kept.
        assertEquals("\"a\"", FlexibleStringTokenizer.clearQuotesAndTrim(" \"a\" "));
        assertNull(FlexibleStringTokenizer.clearQuotesAndTrim(null));
    }

    @Test
    void demoPrintsTheTokensOfItsExample() {
        // System.out is swapped for a buffer and restored in finally, so a failing main does not
        // leave later tests printing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            FlexibleStringTokenizer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of("- kowalski", "- java", "- \"Jan Kowalski ist supi\"",
                "- (type:B2B,Enterprise AND sector:12,13,14)", "- activities:34,35,36"),
                printed.toString().lines().collect(java.util.stream.Collectors.toList()));
    }
}
