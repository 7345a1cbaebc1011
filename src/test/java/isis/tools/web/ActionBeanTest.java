/*
 * Runs ActionBean against rows seeded in rows(): walking a comma-separated table chain, listing
 * and searching t_programs, building list report parameters, and resolving access rights. The
 * setup deletes and reinserts keys starting with "ab" so every run sees the same data. The list
 * queries filter on that prefix to exclude other rows. checkTree records the mother and child
 * tables in public fields that the tests then read.
 */
package isis.tools.web;

import static org.junit.jupiter.api.Assertions.*;

import isis.DatabaseSupport;
import isis.common.Common;
import isis.tools.structuredefs.ReportParams;
import isis.tools.structuredefs.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionBeanTest {

    private final ActionBean action = new ActionBean();

    @BeforeAll
    static void rows() throws Exception {
        // Deleting before inserting keeps the seed repeatable when the suite runs again on the
        // same database.
        DatabaseSupport.exec("DELETE FROM t_programs WHERE id_program LIKE 'ab%'");
        DatabaseSupport.exec("DELETE FROM t_programs_user WHERE id_user LIKE 'ab%'");
        DatabaseSupport.exec("DELETE FROM t_user WHERE id_user LIKE 'ab%'");
        String program = "INSERT INTO t_programs (id_program, rights_modif, rights_consult) VALUES (?,?,?)";
        // Program rights are comma-wrapped codes: the first list is for modification, the second
        // for consultation.
        DatabaseSupport.exec(program, "abStock", ",A,", ",B,");
        DatabaseSupport.exec(program, "abOrders", ",X,", ",Y,");
        String user = "INSERT INTO t_user (id_user, rights) VALUES (?,?)";
        DatabaseSupport.exec(user, "abA", "a");
        DatabaseSupport.exec(user, "abB", "B");
        DatabaseSupport.exec(user, "abC", "C");
        String grant = "INSERT INTO t_programs_user (id_user, id_program, rights_modif, rights_consult) VALUES (?,?,?,?)";
        // Per-user grants carry "1"/"0" flags for modification and consultation on one program.
        DatabaseSupport.exec(grant, "abC", "abOrders", "1", "0");
        DatabaseSupport.exec(grant, "abC", "abStock", "0", "1");
    }

    @Test
    void walksTheTableTree() {
        // For a table inside the chain, both neighbours are recorded and the result is true. For
        // the last table the mother is still set but there is no child, so the result is false.
        // For an absent table the mother becomes "".
        assertTrue(action.checkTree("depots", "t_company,depots,stock"));
        assertEquals("t_company", action.motherTable);
        assertEquals("stock", action.childTable);
        assertFalse(action.checkTree("stock", "t_company,depots,stock"));
        assertEquals("depots", action.motherTable);
        assertFalse(action.checkTree("other", "t_company,depots"));
        assertEquals("", action.motherTable);

        // hasMother and hasChild are true only when the table has a predecessor or successor in
        // the chain; an empty chain has neither.
        assertTrue(action.hasMother("depots", "t_company,depots"));
        assertFalse(action.hasMother("t_company", "t_company,depots"));
        assertTrue(action.hasChild("t_company", "t_company,depots"));
        assertFalse(action.hasChild("depots", "t_company,depots"));
        assertFalse(action.hasChild("depots", ""));
    }

    @Test
    void listsATableWithItsActions() {
        // With the last flag true, the key column is repeated first and subTable and DEL image
        // columns are appended. Rows come in id_program order, so abOrders is row 1.
        ResultSet rs = action.getTableList("t_programs", "", "AND id_program LIKE 'ab%'", "", "id_program", 1, true);
        assertEquals("id_program;id_program;rights_modif;rights_consult;subTable;DEL", String.join(";", rs.columnName));
        assertEquals(2, rs.getRowCount());
        rs.next();
        assertEquals("abOrders", rs.getString(1));
        assertEquals("<img src=/isis/images/imgNext.gif border=0>", rs.getString("subTable"));
        assertEquals("<img src=/isis/images/imgDel.gif border=0>", rs.getString("DEL"));

        // The search text matches only abStock; with the flag false, no subTable column is added.
        rs = action.getTableList("t_programs", "", "", "Sto", "id_program", 1, false);
        assertEquals(1, rs.getRowCount());
        assertEquals(-1, rs.getColumnIndex("subTable"));
        // The expression starts from 1=0 and ORs a LIKE on each column, doubling the single quote
        // in the text.
        assertEquals(" and (1=0  or id_program like '%x''y%'  or rights_modif like '%x''y%'  or rights_consult like '%x''y%' )",
                action.getSearchExpression("t_programs", "", "x'y"));
    }

    @Test
    void buildsTheListReportParameters() {
        action.setRes(Common.getResourceBundle("fr"));
        ResultSet rs = action.getTableList("t_programs", "", "AND id_program LIKE 'ab%'", "", "id_program", 1, false);
        // Six definitions cover the five list columns because definitions start at index 1. Titles
        // come from the French bundle, with "(name)" used when no title is found. Link handlers
        // URL-encode the key condition with {1} standing for the row's key value.
        ReportParams rp = action.getTableListParams("t_programs", 1, false, new ReportParams(), rs);
        assertEquals(6, rp.columnDefs.length);
        assertEquals("", rp.columnDefs[1].getWidth());
        assertEquals("10%", rp.columnDefs[2].getWidth());
        assertEquals("Code (program)", rp.columnDefs[2].getTitle());
        assertEquals("(rights_modif)", rp.columnDefs[3].getTitle());
        assertEquals("Supprimer", rp.columnDefs[5].getTitle());
        assertEquals("editThisLine('and+id_program%3D%27{1}%27+')", rp.columnDefs[2].getLinkOnClick().toPattern());
        assertEquals("if (confirm ('Supprimer ok ?')) deleteThisLine('and+id_program%3D%27{1}%27+')", rp.columnDefs[5].getLinkOnClick().toPattern());
    }

    @Test
    void searchesTwoColumns() {
        // The search text is matched against the given columns. A null text returns both seeded
        // programs, and ",X" matches abOrders through rights_modif. The where clause works with or
        // without a leading AND.
        ResultSet rs = action.getSearchTableList("t_programs", "id_program as code", "rights_modif", "id_program LIKE 'ab%'", "abO");
        assertEquals(1, rs.getRowCount());
        assertEquals("code", rs.getColumnName(1));
        assertEquals(2, action.getSearchTableList("t_programs", "id_program", "rights_modif", "AND id_program LIKE 'ab%'", null).getRowCount());
        assertEquals(1, action.getSearchTableList("t_programs", "id_program", "rights_modif", "id_program LIKE 'ab%'", ",X").getRowCount());
    }

    @Test
    void readsRightsFromTheProgramThenTheUserGrants() {
        // 2 means modify, 1 consult, 0 none. abA's "a" matches ",A," regardless of case. abC has
        // no group match, so its per-program grants decide. An unknown user or program gives 0.
        assertEquals(2, action.getRights("abA", "abStock"));
        assertEquals(1, action.getRights("abB", "abStock"));
        assertEquals(2, action.getRights("abC", "abOrders"));
        assertEquals(1, action.getRights("abC", "abStock"));
        assertEquals(0, action.getRights("abA", "abOrders"));
        assertEquals(0, action.getRights("nobody", "absent"));
    }
}
