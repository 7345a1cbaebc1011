/*
 * Tests that DefaultParameters keeps one cached instance per company id, loads a company's
 * settings from its t_company row with defaults for empty columns, and replaces cached instances
 * on refresh. It also checks that Common's logging goes to java.util.logging or to log4j depending
 * on the jboss.home.dir property. Setup writes company TST with every column filled and company
 * TSN with only its id.
 */
package isis;

import static org.junit.jupiter.api.Assertions.*;

import isis.common.Common;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultParametersTest {

    @BeforeAll
    static void companies() throws Exception {
        // Deleting first lets the inserts run again on later runs without duplicate keys.
        DatabaseSupport.exec("DELETE FROM t_company WHERE id_company IN ('TST', 'TSN')");
        DatabaseSupport.exec("INSERT INTO t_company (id_company, COMP_EAS, COMP_ENCODING, COMP_CONTENT_TYPE, ID_LANGUAGE, COMP_STYLE_SHEET, SERVER_MODE) VALUES (?,?,?,?,?,?,?)",
                "TST", "eas.local", "UTF-8", "text/html;charset=", "en", "/tst.css", "prod");
        // TSN is given only its id, so every setting it reports must come from the defaults
        // checked further down.
        DatabaseSupport.exec("INSERT INTO t_company (id_company) VALUES (?)", "TSN");
    }

    @Test
    void theDefaultCompanyWithoutARowGetsTheDefaults() {
        DefaultParameters defaults = DefaultParameters.getInstance();
        assertEquals("BAT", defaults.DEFAULT_COMPANY);
        assertEquals("ISO-8859-15", defaults.ENCODING);
        // The default content type has a space after the semicolon, unlike the row-based values
        // further down.
        assertEquals("text/html; charset=ISO-8859-15", defaults.CONTENT_TYPE);
        assertEquals("dd/MM/yyyy", defaults.DEFAULT_DATEFORMAT);
        assertEquals("fr", defaults.DEFAULT_LANGUAGE);
        assertEquals("1", defaults.DEFAULT_WAREHOUSE);
        assertEquals("Version ?", defaults.ITMS_VERSION);
        // The no-argument and "BAT" lookups must return the very same cached object.
        assertSame(defaults, DefaultParameters.getInstance());
        assertSame(defaults, DefaultParameters.getInstance("BAT"));
        assertEquals("1", Common.getDefaultWarehouse("BAT"));
    }

    @Test
    void aCompanyIsLoadedFromItsRowOnceAndRefreshed() throws Exception {
        DefaultParameters company = DefaultParameters.getInstance("TST");
        assertEquals("TST", company.DEFAULT_COMPANY);
        assertEquals("eas.local", company.DEFAULT_IP_ADDRESS);
        assertEquals("UTF-8", company.ENCODING);
        // For a row, the content type is COMP_CONTENT_TYPE joined to the encoding:
        // "text/html;charset=" plus "UTF-8" gives "text/html;charset=UTF-8".
        assertEquals("text/html;charset=UTF-8", company.CONTENT_TYPE);
        assertEquals("en", company.DEFAULT_LANGUAGE);
        assertEquals("/tst.css", company.DEFAULT_CSS);
        assertEquals("prod", company.SERVER_MODE);
        // A second lookup returns the cached instance, so later changes to the row are not seen
        // until RefreshInstance.
        assertSame(company, DefaultParameters.getInstance("TST"));

        DatabaseSupport.exec("UPDATE t_company SET COMP_ENCODING=? WHERE id_company=?", "ISO-8859-1", "TST");
        // RefreshInstance rereads the changed row, and the next line checks that its result
        // replaced the cached entry.
        assertEquals("ISO-8859-1", DefaultParameters.RefreshInstance("TST").ENCODING);
        assertEquals("ISO-8859-1", DefaultParameters.getInstance("TST").ENCODING);
        // Restores the row so other tests still see UTF-8.
        DatabaseSupport.exec("UPDATE t_company SET COMP_ENCODING=? WHERE id_company=?", "UTF-8", "TST");

        DefaultParameters empty = DefaultParameters.getInstance("TSN");
        // Empty columns fall back: the encoding is ISO-8859-15, the content type is
        // "text/html;charset=" plus that encoding, and the style sheet is /isisStyles.css.
        assertEquals("ISO-8859-15", empty.ENCODING);
        assertEquals("text/html;charset=ISO-8859-15", empty.CONTENT_TYPE);
        assertEquals("/isisStyles.css", empty.DEFAULT_CSS);
        // A null id throws instead of falling back to the default company.
        assertThrows(NullPointerException.class, () -> DefaultParameters.getInstance(null));
    }

    @Test
    void refreshingTheDefaultReplacesIt() {
        DefaultParameters old = DefaultParameters.getInstance();
        // Refreshing the default company builds a new object, and that new object becomes the one
        // that getInstance() returns.
        DefaultParameters fresh = DefaultParameters.RefreshInstance();
        assertNotSame(old, fresh);
        assertSame(fresh, DefaultParameters.getInstance());
        assertEquals("BAT", fresh.DEFAULT_COMPANY);
    }

    @Test
    void debugGoesToLog4jUnderJBossAndToJavaLoggingElsewhere() {
        List<LogRecord> records = new ArrayList<>();
        Logger jul = Logger.getLogger("LOGISIS");
        // Collects every java.util.logging record published on LOGISIS so the test can read
        // messages and levels back.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { records.add(record); }
            public void flush() { }
            public void close() { }
        };
        jul.addHandler(handler);
        // FINE is needed for debug records to pass the logger's level.
        jul.setLevel(Level.FINE);
        StringWriter log4j = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log4j);
        org.apache.log4j.Logger.getLogger("LOGISIS").addAppender(appender);
        // Kept so that the finally block can put the property back.
        String home = System.getProperty("jboss.home.dir");
        try {
            // Before the property is set, debug goes to java.util.logging at level FINE, and
            // logWarning lands there as well.
            Common.debug("to wildfly");
            Common.logWarning(1, "warned");
            assertEquals("to wildfly", records.get(0).getMessage());
            assertEquals(Level.FINE, records.get(0).getLevel());
            assertEquals("warned", records.get(1).getMessage());

            // Once the property is set, debug and error go to log4j, whose SimpleLayout writes
            // "LEVEL - message" lines; the record count staying at 2 shows nothing more reached
            // java.util.logging.
            System.setProperty("jboss.home.dir", "C:\\ISIS\\JBOSS");
            Common.debug("to jboss");
            Common.error("failed");
            assertEquals(2, records.size());
            assertEquals("DEBUG - to jboss" + System.lineSeparator() + "ERROR - failed" + System.lineSeparator(), log4j.toString());
        } finally {
            // Restores the property and detaches both listeners so other tests are unaffected.
            System.setProperty("jboss.home.dir", home);
            jul.removeHandler(handler);
            org.apache.log4j.Logger.getLogger("LOGISIS").removeAppender(appender);
        }
    }
}
