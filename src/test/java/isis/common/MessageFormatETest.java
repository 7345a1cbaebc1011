/*
 * Pins the exact output of MessageFormatE for small patterns and string arrays, then checks
 * parsing formatted text back into values, finding the first placeholder index and replacing the
 * hidden-argument marker.
 */
package isis.common;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class MessageFormatETest {

    @Test
    void formatsArgumentsByIndex() {
        MessageFormatE mf = new MessageFormatE("id={1} and name='{0}'");
        assertEquals("id=7 and name='Ann'", mf.format(new String[] {"Ann", "7"}));
        // A null array returns the pattern unchanged, placeholders and all, and the no-argument
        // constructor formats to an empty string.
        assertEquals("id={1} and name='{0}'", mf.format(null));
        assertEquals("", new MessageFormatE().format(new String[] {"x"}));
    }

    @Test
    void formatRulesForValues() {
        MessageFormatE mf = new MessageFormatE("[{0}]");
        assertEquals("[]", mf.format(new String[] {null}));
        assertEquals("[]", mf.format(new String[] {"&nbsp;"}));
        // Quotes in a value are escaped as %22 and %27, while a null value or a non-breaking-space
        // entity prints as nothing.
        assertEquals("[%22a%22 %27b%27]", mf.format(new String[] {"\"a\" 'b'"}));
        // an index past the arguments stops the text before it
        assertEquals("[", mf.format(new String[0]));
        // an unclosed brace stays text
        assertEquals("a{0", new MessageFormatE("a{0").format(new String[] {"x"}));
        assertThrows(NumberFormatException.class, () -> new MessageFormatE("{x}"));
    }

    @Test
    void parsesFormattedText() throws Exception {
        MessageFormatE mf = new MessageFormatE("from {0} to {1}");
        Object[] values = mf.parse(mf.format(new String[] {"Paris", "Lyon"}));
        // Two placeholders parse into three entries, the last one null; empty values parse as
        // nulls, and text that ends early throws ParseException.
        assertArrayEquals(new Object[] {"Paris", "Lyon", null}, values);
        assertArrayEquals(new Object[3], mf.parse(mf.format(new String[] {"", ""})));
        assertThrows(ParseException.class, () -> mf.parse("from Paris"));
    }

    @Test
    void findsTheFirstArgumentIndex() {
        // Placeholders are searched in pattern order, so 2 is found before 0; no placeholder or a
        // null array gives -1.
        assertEquals(2, new MessageFormatE("x {2} {0}").getIndex(new String[3]));
        assertEquals(-1, new MessageFormatE("no argument").getIndex(new String[3]));
        assertEquals(-1, new MessageFormatE("{0}").getIndex(null));
    }

    @Test
    void replacesHiddenArguments() {
        MessageFormatE mf = new MessageFormatE("go(~HA~)");
        mf.replaceHiddenArgs("{0}");
        assertEquals("go(a)", mf.format(new String[] {"a"}));
        // A marker at the very start of the pattern is left as it is.
        MessageFormatE first = new MessageFormatE("~HA~x");
        first.replaceHiddenArgs("{0}");
        assertEquals("~HA~x", first.toPattern());
    }
}
