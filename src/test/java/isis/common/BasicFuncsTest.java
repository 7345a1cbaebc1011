/*
 * Checks the static helpers of BasicFuncs: formatting and parsing of dates and numbers, half-up
 * rounding for each numeric type, string replacement and padding, arithmetic on decimal strings,
 * and calling methods by name through reflection. The last test covers the company variant, which
 * is found by appending the company id to the method name and falls back to the generic method.
 * Greeter is the reflection target for both reflection tests.
 */
package isis.common;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

class BasicFuncsTest {

    /** Target of the reflection calls: a company variant "helloBAT" beside the generic "hello". */
    public static class Greeter {
        public String hello(String name) { return "hello " + name; }
        public String helloBAT(String name) { return "bonjour " + name; }
        public String fail(String name) { throw new IllegalStateException(name); }
    }

    @Test
    void formatsAndParsesDatesAndNumbers() throws Exception {
        // The two-argument form expects input with the year first and slashes; input in another
        // layout yields "" instead of throwing.
        assertEquals("17.12.2026", BasicFuncs.formatDate("2026/12/17", "dd.MM.yyyy"));
        assertEquals("", BasicFuncs.formatDate("17-12-2026", "dd.MM.yyyy"));
        // The three-argument form takes the input pattern, then the output pattern; unparseable
        // input also yields "".
        assertEquals("2026-12-17", BasicFuncs.formatDate("17/12/2026", "dd/MM/yyyy", "yyyy-MM-dd"));
        assertEquals("", BasicFuncs.formatDate("x", "dd/MM/yyyy", "yyyy-MM-dd"));
        // The grouping separator comes out as a space and the decimal separator as a dot: 1234.5
        // with "#,##0.00" gives "1 234.50", and parseNumeric turns that text back into 1234.5f.
        assertEquals("1 234.50", BasicFuncs.formatNumeric("1234.5", "#,##0.00"));
        assertEquals("1 234.50", BasicFuncs.formatNumeric(1234.5d, "#,##0.00"));
        assertEquals("1 234 567.89", BasicFuncs.formatNumeric("1234567.89", "#,##0.00"));
        assertEquals(1234.5f, BasicFuncs.parseNumeric("1 234.50", "#,##0.00"));
        // Unlike date formatting, a bad number throws.
        assertThrows(NumberFormatException.class, () -> BasicFuncs.formatNumeric("abc", "0.00"));
        assertThrows(ParseException.class, () -> BasicFuncs.parseDate("abc", "dd/MM/yyyy"));
    }

    @Test
    void roundsEachTypeHalfUp() {
        // 2.675 as a binary double lies just below the midpoint, so the expected 2.68 shows that
        // rounding works on the decimal value as written.
        assertEquals(2.68d, BasicFuncs.round(2.675d, 2));
        assertEquals(2.68f, BasicFuncs.round(2.675f, 2));
        assertEquals("2.35", BasicFuncs.round(new BigDecimal("2.345"), 2));
        assertEquals("2.35", BasicFuncs.round("2.345", "0.00"));
        // Half-up, not half-even: 2.5 to zero places gives "3", not "2".
        assertEquals("3", BasicFuncs.round("2.5", 0));
    }

    @Test
    void editsStrings() {
        // Argument order is search text, replacement, source.
        assertEquals("a&b&c", BasicFuncs.replace("#", "&", "a#b#c"));
        // A replacement that contains the search text is not rescanned: "a" becomes "aa", not an
        // endless expansion.
        assertEquals("aa", BasicFuncs.replace("a", "aa", "a"));
        assertEquals("abc", BasicFuncs.replace("x", "y", "abc"));
        assertTrue(BasicFuncs.contains("banque", "nqu"));
        assertFalse(BasicFuncs.contains("banque", "x"));
        // Only trailing spaces go: the leading space stays, a trailing tab stays, and an all-space
        // string becomes "".
        assertEquals(" ab", BasicFuncs.rTrim(" ab  "));
        assertEquals("", BasicFuncs.rTrim("   "));
        assertEquals("ab\t", BasicFuncs.rTrim("ab\t"));
    }

    @Test
    void padsStrings() {
        // strBlank trims the trailing space, then pads on the left: "12 " becomes "12", then "
        // 12"; input longer than the width is returned whole.
        assertEquals("   12", BasicFuncs.strBlank("12 ", 5));
        assertEquals("123456", BasicFuncs.strBlank("123456", 5));
        assertEquals("00042", BasicFuncs.strZero("42", 5));
        assertEquals("123456", BasicFuncs.strZero("123456", 5));
        // strRightBlank drops the leading space too and pads on the right to the width, but it
        // cuts longer input, unlike the two pads above.
        assertEquals("ab  ", BasicFuncs.strRightBlank(" ab ", 4));
        assertEquals("abc", BasicFuncs.strRightBlank("abcdef", 3));
    }

    @Test
    void computesWithDecimalStrings() {
        // The result keeps the larger scale of the two operands: "1.10" plus "2" gives "3.10".
        assertEquals("3.10", BasicFuncs.add("1.10", "2"));
        assertEquals("-0.90", BasicFuncs.substract("1.10", "2"));
        assertEquals("2.20", BasicFuncs.multiply("1.10", "2"));
        // Division gives six decimals, so 1/3 is "0.333333".
        assertEquals("0.333333", BasicFuncs.divide("1", "3"));
        assertEquals("0.67", BasicFuncs.round("0.666666", 2));
        assertThrows(ArithmeticException.class, () -> BasicFuncs.divide("1", "0"));
        assertThrows(NumberFormatException.class, () -> BasicFuncs.add("one", "2"));
    }

    @Test
    void invokesMethodsByReflection() throws Exception {
        Class[] params = {String.class};
        Object[] args = {"Ann"};
        String klass = Greeter.class.getName();
        // A method can be named in three ways: a class name plus a method name, a single
        // "class/method" string, or an instance plus a method name.
        assertEquals("hello Ann", BasicFuncs.invokeMethod(klass, "hello", params, args));
        assertEquals("hello Ann", BasicFuncs.invokeMethod(klass + "/hello", params, args));
        assertEquals("hello Ann", BasicFuncs.invokeMethod(new Greeter(), "hello", params, args));

        // An absent method throws in all three forms.
        assertThrows(NoSuchMethodException.class, () -> BasicFuncs.invokeMethod(klass, "absent", params, args));
        assertThrows(NoSuchMethodException.class, () -> BasicFuncs.invokeMethod(klass + "/absent", params, args));
        assertThrows(NoSuchMethodException.class, () -> BasicFuncs.invokeMethod(new Greeter(), "absent", params, args));
        // By contrast, an unknown class, a class string without a method part, or a method that
        // throws each give null.
        assertNull(BasicFuncs.invokeMethod("isis.NoSuchClass", "hello", params, args));
        assertNull(BasicFuncs.invokeMethod(klass, params, args));
        assertNull(BasicFuncs.invokeMethod(klass, "fail", params, args));
    }

    @Test
    void invokesTheCompanyMethodOrFallsBack() throws Exception {
        Class[] params = {String.class};
        Object[] args = {"Ann"};
        String klassMethod = Greeter.class.getName() + "/hello";
        // The company id is trimmed and appended, so " BAT " selects helloBAT; an unknown company
        // falls back to hello.
        assertEquals("bonjour Ann", BasicFuncs.invokeCompanyMethod(klassMethod, " BAT ", params, args));
        assertEquals("hello Ann", BasicFuncs.invokeCompanyMethod(klassMethod, "XYZ", params, args));
        // The string form throws on a null company, while the instance form below falls back to
        // the generic method.
        assertThrows(NullPointerException.class, () -> BasicFuncs.invokeCompanyMethod(klassMethod, null, params, args));

        Greeter greeter = new Greeter();
        assertEquals("bonjour Ann", BasicFuncs.invokeCompanyMethod(greeter, "hello", "BAT", params, args));
        assertEquals("hello Ann", BasicFuncs.invokeCompanyMethod(greeter, "hello", "XYZ", params, args));
        assertEquals("hello Ann", BasicFuncs.invokeCompanyMethod(greeter, "hello", null, params, args));
    }
}
