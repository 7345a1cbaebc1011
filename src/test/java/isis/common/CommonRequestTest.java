/*
 * Tests Common's helpers for requests, sessions, cookies, URLs and the settings file with Spring's
 * servlet mocks, plus building an IsisResultSet from request parameters. JUnit creates a new
 * instance for each test method, so every test starts with a fresh request. Setup writes company
 * CRT with UTF-8 so that session lookups can switch away from the default company.
 */
package isis.common;

import static org.junit.jupiter.api.Assertions.*;

import isis.DatabaseSupport;
import isis.tools.structuredefs.IsisResultSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

class CommonRequestTest {

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @BeforeAll
    static void schema() throws Exception {
        DatabaseSupport.exec("DELETE FROM t_company WHERE id_company=?", "CRT");
        DatabaseSupport.exec("INSERT INTO t_company (id_company, COMP_ENCODING) VALUES (?,?)", "CRT", "UTF-8");
    }

    @Test
    void readsParametersThenAttributesThenDefaults() {
        // A parameter is looked up first, then an attribute, then the default, with HTML stripped;
        // the SL variant returns the raw parameter.
        request.addParameter("name", "<b>Ann</b>");
        request.setAttribute("city", "<i>Lyon</i>");
        assertEquals("Ann", Common.getDefParameter(request, "name", "x"));
        assertEquals("Lyon", Common.getDefParameter(request, "city", "x"));
        assertEquals("x", Common.getDefParameter(request, "absent", "x"));
        assertEquals("x", Common.getDefParameterSL(request, "absent", "x"));
        assertEquals("<b>Ann</b>", Common.getDefParameterSL(request, "name", "x"));
    }

    @Test
    void formatsParametersByType() {
        request.addParameter("day", "7/3/2026");
        request.addParameter("count", "12");
        request.addParameter("bad", "12a");
        request.addParameter("text", "a&b;c");
        request.addParameter("price", "1.5");
        request.addParameter("strict", " a-b_c!?é ");
        request.addParameter("blank", " ");
        request.setAttribute("long", "abcdefgh");
        // The type names are case-insensitive. DATE pads single-digit day and month to two digits.
        assertEquals("07/03/2026", Common.getDefParameter(request, "day", "", "DATE", 0));
        assertEquals("12", Common.getDefParameter(request, "count", "0", "INT", 0));
        // An INT or FLOAT value that does not parse falls back to the default.
        assertEquals("0", Common.getDefParameter(request, "bad", "0", "int", 0));
        // STRING removes & and ;, so "a&b;c" becomes "abc".
        assertEquals("abc", Common.getDefParameter(request, "text", "", "STRING", 0));
        assertEquals("1.5", Common.getDefParameter(request, "price", "0", "FLOAT", 0));
        assertEquals("0", Common.getDefParameter(request, "bad", "0", "FLOAT", 0));
        // STRICT_STRING trims the value and keeps only letters, digits, - and _, so the
        // punctuation and the accented letter are both dropped.
        assertEquals("a-b_c", Common.getDefParameter(request, "strict", "", "STRICT_STRING", 0));
        // A blank value counts as absent, so the default is returned.
        assertEquals("d", Common.getDefParameter(request, "blank", "d", "STRING", 0));
        // The last argument caps the length, so "abcdefgh" is cut to "abc".
        assertEquals("abc", Common.getDefParameter(request, "long", "", "STRING", 3));
        assertEquals("d", Common.getDefParameter(request, "absent", "d", "STRING", 3));
        // An absent value parses the default, but an unparseable value gives -1, not the default.
        assertEquals(12, Common.getIntParameter(request, "count", "0"));
        assertEquals(-1, Common.getIntParameter(request, "bad", "0"));
        assertEquals(5, Common.getIntParameter(request, "absent", "5"));
    }

    @Test
    void decodesUtf8FromTheQueryString() {
        // Reads only the query string: with none set, the default is returned even though the
        // request may hold parameters.
        assertEquals("x", Common.getDefParameterUTF8(request, "name", "x"));
        request.setQueryString("a=1&name=Ren%C3%A9&empty=");
        assertEquals("René", Common.getDefParameterUTF8(request, "name", "x"));
        // An empty value counts as absent.
        assertEquals("x", Common.getDefParameterUTF8(request, "empty", "x"));
        assertEquals("x", Common.getDefParameterUTF8(request, "absent", "x"));
        // é is two percent-escaped bytes in UTF-8 but one in ISO-8859-1; decoding with an unknown
        // charset gives "".
        assertEquals("%C3%A9+%26", Common.encodeUrlValue("é &", "UTF-8"));
        assertEquals("é &", Common.decodeUrlValue("%C3%A9+%26", "UTF-8"));
        assertEquals("%E9", Common.encodeUrlValue("é", "ISO-8859-1"));
        assertEquals("", Common.decodeUrlValue("x", "NO-SUCH-CHARSET"));
    }

    @Test
    void readsSessionValuesOrTheCompanyDefaults() {
        MockHttpSession session = new MockHttpSession();
        // With an empty session, each value comes from the default company's parameters.
        assertEquals("", Common.getUser(session));
        assertEquals("BAT", Common.getUsedCompany(session));
        assertEquals("fr", Common.getLanguage(session));
        assertEquals("ISO-8859-15", Common.getEncoding(session));
        assertEquals("text/html; charset=ISO-8859-15", Common.getContentType(session));
        // A null session also falls back to the default date format.
        assertEquals("dd/MM/yyyy", Common.getDateFormat(null));
        assertEquals("/isisStyles.css", Common.getUserCSS(session));
        ResourceBundle bundle = Common.getResourceBundle(session);
        // The bundle is cached in the session attribute "resourceBundle".
        assertSame(bundle, session.getAttribute("resourceBundle"));
        assertEquals("Oui", bundle.getString("Language.yes"));

        session.setAttribute("idUser", "ann");
        session.setAttribute("idUsedCompany", "CRT");
        // With a company but no contentType attribute, the type is built from CRT's UTF-8
        // encoding; the attributes set next override each value.
        assertEquals("text/html;charset=UTF-8", Common.getContentType(session));
        session.setAttribute("idLanguage", "en");
        session.setAttribute("encoding", "UTF-8");
        session.setAttribute("contentType", "text/plain");
        session.setAttribute("dateFormat", "yyyy-MM-dd");
        session.setAttribute("count", "4");
        session.setAttribute("word", "four");
        assertEquals("ann", Common.getUser(session));
        assertEquals("CRT", Common.getUsedCompany(session));
        assertEquals("en", Common.getLanguage(session));
        assertEquals("UTF-8", Common.getEncoding(session));
        assertEquals("text/plain", Common.getContentType(session));
        assertEquals("yyyy-MM-dd", Common.getDateFormat(session));
        assertEquals("four", Common.getDefAttribute(session, "word", "x"));
        assertEquals("x", Common.getDefAttribute(session, "absent", "x"));
        assertEquals(4, Common.getIntAttribute(session, "count", "0"));
        // A non-numeric attribute gives -1, like getIntParameter.
        assertEquals(-1, Common.getIntAttribute(session, "word", "0"));

        request.setSession(session);
        // The root defaults to "/isis" until the session holds isisRoot.
        assertEquals("/isis", Common.getIsisRoot(request));
        session.setAttribute("isisRoot", "/other");
        assertEquals("/other", Common.getIsisRoot(request));
        assertEquals("", Common.getJagAddress(session));
        // getJagAddress also stores its empty result in the session.
        assertEquals("", session.getAttribute("jagAddress"));
    }

    @Test
    void findsTheUserInSessionOrInTheEncryptedCookie() throws Exception {
        // Without a session user or a cookie, the user is "unknown".
        assertEquals("unknown", Common.getUser(request));
        // The cookie holds the encrypted "user|…" text, and only its first field is used as the
        // user.
        request.setCookies(new Cookie("isisCookie", Common.encrypt("ann|2026", "REPLACE_WITH_KEY")));
        assertEquals("ann", Common.getUser(request));
        request.getSession().setAttribute("idUser", "bob");
        // A user in the session takes precedence over the cookie.
        assertEquals("bob", Common.getUser(request));
    }

    @Test
    void managesCookies() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        assertNull(Common.getCookie(request, "isisCookie"));
        Common.createCookie(request, response, "isisCookie", "v1", "/isis");
        Cookie created = response.getCookie("isisCookie");
        assertEquals("v1", created.getValue());
        assertEquals("/isis", created.getPath());
        // A max age of -1 makes the cookie last for the browser session.
        assertEquals(-1, created.getMaxAge());

        request.setCookies(new Cookie("other", "o"), new Cookie("ISISCOOKIE", "v1"));
        // Cookie names are matched ignoring case.
        assertEquals("v1", Common.getCookie(request, "isisCookie"));
        assertNull(Common.getCookie(request, "absent"));
        MockHttpServletResponse deleting = new MockHttpServletResponse();
        Common.deleteCookie(request, deleting, "isisCookie");
        // Deletion sends the cookie under its stored name with max age 0; when the request holds
        // no such cookie, nothing is sent.
        assertEquals(0, deleting.getCookie("ISISCOOKIE").getMaxAge());
        Common.deleteCookie(new MockHttpServletRequest(), deleting, "other");
        assertNull(deleting.getCookie("other"));
    }

    @Test
    void buildsUrlsAndForwardsErrors() {
        // The whole "?a=1&b=2" suffix is URL-encoded after the path; an empty or null query leaves
        // the path alone.
        assertEquals("/isis/report.jsp%3Fa%3D1%26b%3D2", Common.createEncodedUrl("/isis/report.jsp", "a=1&b=2"));
        assertEquals("/isis/report.jsp", Common.createEncodedUrl("/isis/report.jsp", ""));
        assertEquals("/isis/report.jsp", Common.createEncodedUrl("/isis/report.jsp", null));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // The message is wrapped in an Exception under the request attribute "exception", and the
        // request is forwarded to the error page.
        Common.jspError(request, response, "stock missing");
        assertEquals("stock missing", ((Exception) request.getAttribute("exception")).getMessage());
        assertEquals("/common/error.jsp", response.getForwardedUrl());
    }

    @Test
    void checksUrisOfAWebApplication() throws Exception {
        // Returning itself from getContext makes "/isis" resolve to this context, which is backed
        // by src/main/resources.
        MockServletContext context = new MockServletContext("file:src/main/resources") {
            @Override
            public javax.servlet.ServletContext getContext(String uriPath) { return this; }
        };
        Servlet servlet = new javax.servlet.GenericServlet() {
            @Override
            public void service(javax.servlet.ServletRequest req, javax.servlet.ServletResponse res) { }
        };
        // init attaches the mock context to the servlet that checkUri is given.
        servlet.init(new MockServletConfig(context));
        assertTrue(Common.checkUri(servlet, "/isis", "/META-INF/isis.tld"));
        assertFalse(Common.checkUri(servlet, "/isis", "/absent.jsp"));
    }

    @Test
    void readsTheSettingsFile(@TempDir Path dir) throws Exception {
        // These are the values expected from the settings file the test environment reads.
        assertEquals("localhost", Common.getDomain());
        assertEquals("http", Common.getProtocol());
        assertEquals("8080", Common.getPort());
        assertEquals("src/main/resources", Common.getEsapiRessources());

        Path settings = dir.resolve("settings.properties");
        Files.writeString(settings, "plain=value\nsecret=" + Common.encrypt("hidden", "REPLACE_WITH_KEY") + "\n");
        assertEquals("value", Common.getKey(settings.toString(), "plain", false));
        // With the flag set, the stored value is decrypted with the same key used to write it.
        assertEquals("hidden", Common.getKey(settings.toString(), "secret", true));

        Path missing = dir.resolve("new.properties");
        // A missing file yields "" and is created with an empty entry for the requested key.
        assertEquals("", Common.getKey(missing.toString(), "domain", false));
        assertTrue(Files.readString(missing).contains("domain="));
    }

    @Test
    void requestParametersMakeAResultSetRow() {
        request.addParameter("code", "<b>A1</b>");
        request.addParameter("label", "a & b;c");
        request.addParameter("note", "");
        // One row is built, with one column per parameter.
        IsisResultSet irs = new IsisResultSet(request);
        assertEquals(1, irs.getRowCount());
        assertEquals(3, irs.getColumnCount());
        assertEquals("A1", irs.getString("code"));
        // HTML, & and ; are stripped, so "a & b;c" becomes "a bc"; an empty parameter stays "".
        assertEquals("a bc", irs.getString("label"));
        assertEquals("", irs.getString("note"));
        // The request encoding is set to the default company's ISO-8859-15.
        assertEquals("ISO-8859-15", request.getCharacterEncoding());

        IsisResultSet row = new IsisResultSet();
        row.setColumnNames("CODE;LABEL;OTHER");
        row.addRow("x;y;z");
        MockHttpServletRequest form = new MockHttpServletRequest();
        form.addParameter("code", "B2");
        form.addParameter("label", "0123456789012345678901234567890123");
        // Parameters are matched to columns ignoring case, and a column with no parameter keeps
        // its value.
        assertTrue(row.setRequest(form));
        assertEquals("B2", row.getString("CODE"));
        // The 34-character label comes back 30 characters long.
        assertEquals(30, row.getString("LABEL").length());
        assertEquals("z", row.getString("OTHER"));
    }
}
