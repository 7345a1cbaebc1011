/*
 * Checks IsisDate parsing, formatting, calendar bounds, in-place moves and comparison. The default
 * toString gives year/month/day separated by slashes. The get methods return new dates and leave
 * the receiver as it was, while addDay, addMonth, addYear, yesterday and tomorrow move the date
 * itself.
 */
package isis.tools.structuredefs;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IsisDateTest {

    @Test
    void parsesAndFormats() {
        assertEquals("2000/11/14", new IsisDate("2000-11-14 00:00:00").toString());
        assertEquals("2000-11-14 12:30:00", new IsisDate("2000-11-14 12:30:00").toString("yyyy-MM-dd HH:mm:ss"));
        assertEquals("14.11.2000", new IsisDate("20001114", "yyyyMMdd").toString("dd.MM.yyyy"));
        // Months are 1-based here: 12 reads back as 12.
        IsisDate date = new IsisDate(2026, 12, 17);
        assertEquals(2026, date.getYear());
        assertEquals(12, date.getMonth());
        assertEquals(17, date.getDay());
        // an unreadable text gives today
        assertEquals(new IsisDate().toString(), new IsisDate("not a date").toString());
        assertEquals(new IsisDate().toString(), new IsisDate("x", "dd/MM/yyyy").toString());
    }

    @Test
    void findsMonthAndWeekBoundsWithoutMoving() {
        IsisDate date = new IsisDate(2024, 2, 14);
        assertEquals("2024/02/01", date.getStartOfMonth().toString());
        // Leap years count: February of a leap year ends on the 29th.
        assertEquals("2024/02/29", date.getEndOfMonth().toString());
        // weeks run from Monday (1) to Sunday (7)
        assertEquals(3, date.getDayInWeek());
        assertEquals("2024/02/12", date.getStartOfWeek().toString());
        assertEquals("2024/02/18", date.getEndOfWeek().toString());
        assertEquals("2024/02/13", date.getYesterday().toString());
        assertEquals("2024/02/15", date.getTomorrow().toString());
        assertEquals("2024/02/14", date.toString());

        IsisDate sunday = new IsisDate(2024, 2, 18);
        // A Sunday is day 7 and its own week end, and its week starts on the Monday six days
        // earlier.
        assertEquals(7, sunday.getDayInWeek());
        assertEquals("2024/02/18", sunday.getEndOfWeek().toString());
        assertEquals("2024/02/12", sunday.getStartOfWeek().toString());
        assertEquals("2024/12/31", new IsisDate(2024, 12, 5).getEndOfMonth().toString());
    }

    @Test
    void movesByDaysMonthsAndYears() {
        IsisDate date = new IsisDate(2024, 1, 31);
        // Adding a month to the 31st clamps to the last day of the shorter month, the 29th in a
        // leap February; adding a year from the 29th then clamps to the 28th.
        date.addMonth(1);
        assertEquals("2024/02/29", date.toString());
        date.addYear(1);
        assertEquals("2025/02/28", date.toString());
        date.addDay(1);
        assertEquals("2025/03/01", date.toString());
        // Two days back and one forward from the 1st of March returns to the last day of February.
        date.yesterday();
        date.yesterday();
        date.tomorrow();
        assertEquals("2025/02/28", date.toString());
        assertEquals(11, new IsisDate(2026, 3, 11).getWeek());
    }

    @Test
    void comparesDates() {
        assertTrue(new IsisDate(2026, 12, 17).greaterThan(new IsisDate(2026, 12, 16)));
        // greaterThan is strict, so equal dates give false.
        assertFalse(new IsisDate(2026, 12, 17).greaterThan(new IsisDate(2026, 12, 17)));
        assertFalse(new IsisDate(2025, 1, 1).greaterThan(new IsisDate(2026, 12, 17)));
    }
}
