/*
 * Exercises Common's database helpers against t_company and t_user rows written in setup. It
 * covers queries into ResultSet and IsisResultSet, single-value lookups, password checks and
 * report tokens, encryption and output encoders, bean invocation, translations, data-source
 * lookups and small helpers. User cdt1 has a BCrypt password and HTML in its first name; cdt2 has
 * no password and a user name without angle brackets.
 */
package isis.common;

import static org.junit.jupiter.api.Assertions.*;

import at.favre.lib.crypto.bcrypt.BCrypt;

import isis.DatabaseSupport;
import isis.tools.ejb.SessionControllerBean;
import isis.tools.ejb.SessionEjbSkeleton;
import isis.tools.structuredefs.IsisResultSet;
import isis.tools.structuredefs.ResultSet;
import isis.tools.web.SessionJBean;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockJspWriter;
import org.springframework.mock.web.MockPageContext;

class CommonDatabaseTest {

    @BeforeAll
    static void rows() throws Exception {
        // The LIKE pattern clears both test users left by earlier runs.
        DatabaseSupport.exec("DELETE FROM t_user WHERE id_user LIKE 'cdt%'");
        DatabaseSupport.exec("DELETE FROM t_company WHERE id_company=?", "CDT");
        DatabaseSupport.exec("INSERT INTO t_company (id_company, COMP_ENCODING, lien_banque) VALUES (?,?,?)", "CDT", "UTF-8", "B1");
        // Cost 4, the lowest BCrypt accepts, keeps hashing quick in tests.
        String hash = BCrypt.with(BCrypt.Version.VERSION_2Y).hashToString(4, "secret".toCharArray());
        DatabaseSupport.exec("INSERT INTO t_user (id_user, id_company, password, USER_NAME, USER_FIRST_NAME, id_language, lien_banque) VALUES (?,?,?,?,?,?,?)",
                "cdt1", "CDT", hash, "Martin", "<b>Ann</b>", "en", "B1");
        DatabaseSupport.exec("INSERT INTO t_user (id_user, id_company, USER_NAME) VALUES (?,?,?)", "cdt2", "CDT", "img src=/isis/images/x.gif");
    }

    @Test
    void queriesReturnRowsStrippedOfHtml() throws Exception {
        // ResultSet values come back with HTML stripped, so "<b>Ann</b>" reads as "Ann".
        ResultSet rs = Common.query("SELECT id_user, USER_FIRST_NAME, USER_NAME, depot FROM t_user WHERE id_user LIKE ? ORDER BY 1", new String[] {"cdt%"});
        assertEquals(2, rs.getRowCount());
        // The cursor sits at row 0 until the first next().
        assertEquals(0, rs.getCurrentRow());
        rs.next();
        assertEquals("Ann", rs.getString("USER_FIRST_NAME"));
        // The two-argument getString returns its default for depot, which setup never fills.
        assertEquals("none", rs.getString("depot", "none"));
        rs.next();
        // cdt2's stored name has no brackets, yet it comes back as an img tag; IsisResultSet
        // returns it as stored.
        assertEquals("<img src=/isis/images/x.gif>", rs.getString("USER_NAME"));

        // queryPS accepts no values, one value, an array, or a ResultSet whose rows supply the
        // values in order.
        assertEquals(1, Common.queryPS("SELECT * FROM t_user WHERE id_user='cdt1'").getRowCount());
        assertEquals(1, Common.queryPS("SELECT * FROM t_user WHERE id_user=?", "cdt1").getRowCount());
        assertEquals(2, Common.queryPS("SELECT * FROM t_user WHERE id_user IN (?,?)", new String[] {"cdt1", "cdt2"}).getRowCount());
        ResultSet values = new ResultSet();
        values.addRow("cdt2");
        values.addRow("CDT");
        assertEquals("cdt2", Common.queryPS("SELECT id_user FROM t_user WHERE id_user=? AND id_company=?", values).getString(1));
        // An unknown table gives an empty result from queryPS, but query and isisQuery throw
        // SQLException.
        assertEquals(0, Common.queryPS("SELECT * FROM no_such_table").getRowCount());
        assertThrows(SQLException.class, () -> Common.query("SELECT * FROM no_such_table", new String[0]));
        assertThrows(SQLException.class, () -> Common.isisQuery("SELECT * FROM no_such_table", new String[0]));
    }

    @Test
    void isisQueryKeepsTypesAndValues() throws Exception {
        IsisResultSet irs = Common.isisQuery("SELECT id_user, 12.5 AS amount, CAST('2026-12-17' AS DATE) AS day, USER_NAME FROM t_user WHERE id_user=?", new String[] {"cdt2"});
        irs.next();
        // Column types are reported as "string", "numeric" and "date", and a date reads back as
        // yyyy-MM-dd.
        assertEquals("string", irs.getColumnTypeName(1));
        assertEquals("numeric", irs.getColumnTypeName(2));
        assertEquals("date", irs.getColumnTypeName(3));
        assertEquals("2026-12-17", irs.getString("day"));
        assertEquals("img src=/isis/images/x.gif", irs.getString("USER_NAME"));
        assertEquals(20, irs.getColumnSize(1));
    }

    @Test
    void readsSingleValuesAndUserNames() {
        assertEquals("Martin", Common.getValueOf("SELECT USER_NAME FROM t_user WHERE id_user='cdt1'"));
        assertEquals("Martin", Common.getValueOf("SELECT USER_NAME FROM t_user WHERE id_user=?", "cdt1"));
        assertEquals("Martin", Common.getValueOf("SELECT USER_NAME FROM t_user WHERE id_user=? AND id_company=?", new String[] {"cdt1", "CDT"}));
        // No matching row yields "" rather than null.
        assertEquals("", Common.getValueOf("SELECT USER_NAME FROM t_user WHERE id_user=?", "nobody"));
        // Last name and HTML-stripped first name are joined with a space; a company that does not
        // match the user gives "".
        assertEquals("Martin Ann", Common.getUserName("CDT", "cdt1"));
        assertEquals("", Common.getUserName("OTHER", "cdt1"));
    }

    @Test
    void checksPasswordsAndSecuresReports() {
        assertTrue(Common.chkPassword("cdt1", "secret"));
        assertFalse(Common.chkPassword("cdt1", "wrong"));
        // A user with no stored hash and an unknown user both fail like a wrong password.
        assertFalse(Common.chkPassword("cdt2", "secret"));
        assertFalse(Common.chkPassword("nobody", "secret"));

        // birtSecure returns a non-empty token and stores a 64-character birt_sha in the row,
        // leaving the name and password unchanged; an unknown user gets "".
        String token = Common.birtSecure("cdt1");
        assertFalse(token.isEmpty());
        String sha = Common.getValueOf("SELECT birt_sha FROM t_user WHERE id_user=?", "cdt1");
        assertEquals(64, sha.length());
        assertEquals("Martin", Common.getValueOf("SELECT USER_NAME FROM t_user WHERE id_user=?", "cdt1"));
        assertTrue(Common.chkPassword("cdt1", "secret"));
        assertEquals("", Common.birtSecure("nobody"));
    }

    @Test
    void encryptsAndEncodesForPages() throws Exception {
        String key = "0123456789abcdef";
        // Encryption uses a 16-character key; a different key decrypts to other text without
        // throwing, and a short key throws.
        String secret = Common.encrypt("cdt1|2026", key);
        assertNotEquals("cdt1|2026", secret);
        assertEquals("cdt1|2026", Common.decrypt(secret, key));
        assertNotEquals("cdt1|2026", Common.decrypt(secret, "fedcba9876543210"));
        assertThrows(Exception.class, () -> Common.encrypt("x", "short"));

        // Each encoder targets one output context: HTML entities, hex references for attribute
        // characters such as space and =, \x27 for quotes in JavaScript, and form encoding for
        // URLs.
        assertEquals("&lt;b&gt;&amp;&quot;", Common.toHTML("<b>&\""));
        assertEquals("a&#x20;b&#x3d;", Common.toAttribute("a b="));
        assertEquals("\\x27x\\x27", Common.toJS("'x'"));
        assertEquals("a+b%26c", Common.toUrl("a b&c"));
    }

    @Test
    void invokesTheHtmlBean() throws Exception {
        Object[] args = {"cdt1"};
        Class[] params = {String.class};
        MockJspWriter out = new MockJspWriter(new MockPageContext().getResponse().getWriter());
        // The expected "en" is cdt1's id_language; an unknown user gets "fr", and an absent method
        // name throws.
        assertEquals("en", Common.invokeBeanMethod("getLanguage", params, args, new SessionJBean(), out));
        assertEquals("fr", Common.invokeBeanMethod("getLanguage", params, new Object[] {"nobody"}, new SessionJBean(), out));
        assertThrows(NoSuchMethodException.class, () -> Common.invokeBeanMethod("absent", params, args, new SessionJBean(), out));
    }

    @Test
    void translatesWithTheSessionBean() {
        // Without a company the session uses the default company's French bundle and ISO-8859-15;
        // after CDT is set, the encoding comes from that company's row.
        SessionJBean session = new SessionJBean();
        assertEquals("Nom", session.translate("Common.name"));
        // An unknown key yields "No resource: " plus the key rather than throwing.
        assertEquals("No resource: field.UNKNOWN", session.translate("field.UNKNOWN"));
        assertEquals("ISO-8859-15", session.getEncoding());
        session.setIdUsedCompany("CDT");
        assertEquals("UTF-8", session.getEncoding());
        assertEquals("Oui", Common.getResString(Common.getResourceBundle("en"), "Language.yes"));
        assertEquals("Taux BAT", Common.getResString(Common.getResourceBundle("fr"), "Common.rate"));
    }

    @Test
    void readsUserInfosWithTheirCompany() {
        ResultSet infos = new SessionControllerBean().getUserInfos("cdt1");
        assertEquals(1, infos.getRowCount());
        infos.next();
        assertEquals("Martin", infos.getString("USER_NAME"));
        assertEquals("CDT", infos.getString("id_company"));
        // cdt2, which was inserted with only id, company and name, gives no row.
        assertEquals(0, new SessionControllerBean().getUserInfos("cdt2").getRowCount());
    }

    @Test
    void connectsThroughTheDataSource() throws Exception {
        // getCache returns the default data source, and null for an unknown name.
        DataSource cache = Common.getCache();
        assertNotNull(cache);
        assertNull(Common.getCache("NoSuchDS"));
        // getConnexion returns an open connection, closed by the try block, or null for an unknown
        // name.
        try (Connection con = new SessionEjbSkeleton().getConnexion("MySqlDS")) {
            assertFalse(con.isClosed());
        }
        assertNull(new SessionEjbSkeleton().getConnexion("NoSuchDS"));
        assertEquals("", new SessionEjbSkeleton().getJagAddress());
        // getEJB returns the object bound under the JNDI name, and null when nothing is bound
        // there.
        assertTrue(Common.getEJB("", "java:/MySqlDS") instanceof DataSource);
        assertNull(Common.getEJB("", "java:/NoSuchBean"));
    }

    @Test
    void smallHelpers() {
        ResultSet tables = Common.getAutorisedTables();
        assertEquals(8, tables.getRowCount());
        // search returns the row index of the match, here 2.
        assertEquals(2, tables.search("table", "VIDANGES"));
        assertEquals("", Common.getTranslation("t_company", "BAT", "fr"));
        // An empty value gives SQL null for a date column and for id_user, but a quoted empty
        // string for name; non-empty values are quoted.
        assertEquals("null", Common.getStringOrNull("", "date", "day"));
        assertEquals("null", Common.getStringOrNull("", "string", "id_user"));
        assertEquals("''", Common.getStringOrNull("", "string", "name"));
        assertEquals("'x'", Common.getStringOrNull("x", "timestamp", "ts"));
        assertEquals("é", Common.encodeStr("Ã©", "ISO-8859-1", "UTF-8"));
        // An unknown charset leaves the input unchanged instead of throwing.
        assertEquals("abc", Common.encodeStr("abc", "ISO-8859-1", "NO-SUCH-CHARSET"));
    }
}
