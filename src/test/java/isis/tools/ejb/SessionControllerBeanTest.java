/*
 * Exercises SessionControllerBean, which keeps entries keyed by user id: saving and restoring HTTP
 * session attributes, tracking each user's client address, storing named attributes and admin
 * messages, and checking group membership and right levels against a result set. Each test clears
 * the users it adds before it ends.
 */
package isis.tools.ejb;

import static org.junit.jupiter.api.Assertions.*;

import isis.tools.structuredefs.IsisResultSet;
import isis.tools.structuredefs.ResultSet;
import isis.tools.structuredefs.UserSession;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

class SessionControllerBeanTest {

    private final SessionControllerBean controller = new SessionControllerBean();

    /**
     * Builds a mock session carrying the ipAddress attribute that the controller records for the
     * user.
     */
    private static HttpSession session(String ip) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("ipAddress", ip);
        return session;
    }

    @Test
    void savesAndRestoresTheKeptAttributes() {
        HttpSession first = session("10.0.0.1");
        first.setAttribute("idUser", "save1");
        first.setAttribute("basket", "3 items");
        first.setAttribute("inputBean", "kept");
        first.setAttribute("reportBean", "dropped");
        first.setAttribute("sessionController", "dropped");
        first.setAttribute("resourceBundle", "dropped");
        first.setAttribute("JFreeChart1", "dropped");
        // Saving keeps basket and inputBean but not idUser, reportBean, sessionController,
        // resourceBundle or the chart attribute; restoring copies the kept ones into a new session
        // for the same id.
        controller.setHttpSession(first, "save1");

        HttpSession next = controller.getHttpSession(session("10.0.0.1"), "save1");
        assertEquals("3 items", next.getAttribute("basket"));
        assertEquals("kept", next.getAttribute("inputBean"));
        assertNull(next.getAttribute("idUser"));
        assertNull(next.getAttribute("reportBean"));
        assertNull(next.getAttribute("sessionController"));
        assertNull(next.getAttribute("resourceBundle"));
        assertNull(next.getAttribute("JFreeChart1"));

        // An unknown id restores nothing into the given session.
        HttpSession unknown = controller.getHttpSession(session("10.0.0.1"), "nobody");
        assertNull(unknown.getAttribute("basket"));
        controller.setHttpSession(first, null);
        // clearSession returns true only while the user is listed, after which isUserListed gives
        // -1.
        assertTrue(controller.clearSession("save1"));
        assertFalse(controller.clearSession("save1"));
        assertEquals(-1, controller.isUserListed("save1"));
    }

    @Test
    void aNewUserOnTheSameAddressClearsTheOldOne() {
        controller.setHttpSession(session("10.0.0.2"), "ipOld");
        // A second user on the same address takes it over, and the earlier user's address is reset
        // to 0.0.0.0.
        controller.setHttpSession(session("10.0.0.2"), "ipNew");
        UserSession old = (UserSession) controller.getSessions().get(controller.isUserListed("ipOld"));
        UserSession current = (UserSession) controller.getSessions().get(controller.isUserListed("ipNew"));
        assertEquals("0.0.0.0", old.ipAddress);
        assertEquals("10.0.0.2", current.ipAddress);
        assertEquals(controller.isUserListed("ipNew"), controller.isAddressListed("10.0.0.2"));
        // getUserIndex trims the id, and the second argument does not change the result here.
        assertEquals(controller.isUserListed("ipNew"), controller.getUserIndex(" ipNew ", "x"));
        controller.clearSession("ipOld");
        controller.clearSession("ipNew");
    }

    @Test
    void getsSetsAndRemovesAttributes() {
        controller.setAttribute("attr1", "color", "red");
        // Setting a name twice keeps the last value; an unknown name or an unknown user reads as
        // null.
        controller.setAttribute("attr1", "color", "blue");
        assertEquals("blue", controller.getAttribute("attr1", "color"));
        assertNull(controller.getAttribute("attr1", "size"));
        assertNull(controller.getAttribute("nobody", "color"));

        HttpSession http = session("10.0.0.3");
        http.setAttribute("color", "blue");
        // With a session given, the name is removed both from that session and from the stored
        // user entry; removing from an unknown user raises no error.
        controller.removeAttribute(http, "attr1", "color");
        assertNull(http.getAttribute("color"));
        assertNull(controller.getAttribute("attr1", "color"));
        controller.removeAttribute("nobody", "color");
        controller.clearSession("attr1");
    }

    @Test
    void postsReadsAndDeletesAdminMessages() {
        ResultSet messages = new ResultSet();
        messages.setColumnNames("user;message;date");
        messages.addRow("ann;stock low;17/12/2026");
        messages.addRow("bob;done;18/12/2026");
        // msgGet returns the very object that was posted, not a copy.
        assertFalse(controller.msgPost("stock", messages));
        assertSame(messages, controller.msgGet("stock"));
        // Each row renders as [user] = message - date followed by <br>, and deleting the key
        // leaves null and an empty string.
        assertEquals("[ann] = stock low - 17/12/2026<br>[bob] = done - 18/12/2026<br>", controller.msgHtml("stock"));
        controller.msgDel("stock");
        assertNull(controller.msgGet("stock"));
        assertEquals("", controller.msgHtml("stock"));
    }

    @Test
    void checksMembershipAndRights() {
        IsisResultSet rights = new IsisResultSet();
        rights.setColumnNames("id_user_group;id_user_right;id_user_right_level");
        rights.addRow("admins;REPORTS;2");
        assertTrue(controller.isMember(rights, "admins"));
        assertFalse(controller.isMember(rights, "guests"));
        // A right stored at level 2 is allowed when the level asked is 2 or more (3 and 2 pass, 1
        // fails); a right not listed fails at any level.
        assertTrue(controller.isAllowed(rights, "REPORTS", "3"));
        assertTrue(controller.isAllowed(rights, "REPORTS", "2"));
        assertFalse(controller.isAllowed(rights, "REPORTS", "1"));
        assertFalse(controller.isAllowed(rights, "STOCK", "9"));
        assertEquals(1, controller.isAllowed("ann", "STOCK"));
    }
}
