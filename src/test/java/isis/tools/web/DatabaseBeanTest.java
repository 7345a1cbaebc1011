/*
 * Checks DatabaseBean's HTML and script generation and DatabaseUpdate's writes against depots,
 * t_company and t_user rows seeded in rows(). Form generation walks a ResultSet's column names,
 * types and sizes, and the form script fills those fields from the current row. The option-list
 * methods query depots filtered by condition, user depot, company and active flag. The update
 * methods turn rows into INSERT statements with an on-duplicate-key update. Tests that add depots
 * delete them again so the option-list assertions keep seeing only the five seeded depots.
 */
package isis.tools.web;

import static org.junit.jupiter.api.Assertions.*;

import isis.DatabaseSupport;
import isis.common.Common;
import isis.tools.structuredefs.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatabaseBeanTest {

    @BeforeAll
    static void rows() throws Exception {
        // Emptying depots makes the counts in generatesOptionLists exact: five depots, one of them
        // inactive.
        DatabaseSupport.exec("DELETE FROM depots");
        DatabaseSupport.exec("DELETE FROM t_company WHERE id_company IN ('DBT','DB2','bdemo')");
        DatabaseSupport.exec("DELETE FROM t_user WHERE id_user LIKE 'dbt%'");
        DatabaseSupport.exec("INSERT INTO t_company (id_company, COMP_ENCODING, use_vidanges) VALUES (?,?,?)", "DBT", "UTF-8", 0);
        DatabaseSupport.exec("INSERT INTO t_company (id_company, use_vidanges) VALUES (?,?)", "DB2", 1);
        String insert = "INSERT INTO depots (id_depot, nom, id_company, actif) VALUES (?,?,?,?)";
        DatabaseSupport.exec(insert, "1", "Nord", "DBT", 1);
        DatabaseSupport.exec(insert, "2", "Sud", "DBT", 1);
        DatabaseSupport.exec(insert, "3", "Ferme", "DBT", 0);
        DatabaseSupport.exec(insert, "4", "Est", "DB2", 1);
        DatabaseSupport.exec(insert, "5", "Demo", "bdemo", 1);
        // dbt1 is tied to depot 2, and dbt2 has no depot; the depot lists depend on that
        // difference.
        DatabaseSupport.exec("INSERT INTO t_user (id_user, id_company, depot) VALUES (?,?,?)", "dbt1", "DBT", "2");
        DatabaseSupport.exec("INSERT INTO t_user (id_user, id_company) VALUES (?,?)", "dbt2", "DBT");
    }

    /**
     * Matches the generator's output for one option: the value, then "value - text", then a
     * newline.
     */
    private static String option(String value, String text) {
        return "  <OPTION VALUE=\"" + value + "\">" + value + " - " + text + "</OPTION>\n";
    }

    @Test
    void generatesAFormFromAResultSetStructure() {
        DatabaseBean bean = new DatabaseBean();
        // Each column becomes a row with a bundle label, falling back to "No resource:
        // field.NAME". Input sizes come from the column sizes, and names are uppercased. ACTIF is
        // rendered as Oui/Non radio buttons.
        String form = bean.generateForm(Common.queryPS("SELECT * FROM depots WHERE id_depot=?", "1"), "depots");
        assertTrue(form.startsWith("<FORM NAME='tableInput' id='tableInput'><input type='hidden' name='_table' value='depots'><TABLE>"));
        assertTrue(form.contains("<TR id='ID_DEPOT_title'><TD width=50%>No resource: field.ID_DEPOT</TD><TD width=50%>"
                + "<input name='ID_DEPOT' id='ID_DEPOT' maxlength=10 size=10 type=text value=''></TD></TR>\n"));
        assertTrue(form.contains("<input name='NOM' id='NOM' size=60 maxlength=60 type=text value=''>"));
        assertTrue(form.contains("<input name='ID_COMPANY' id='ID_COMPANY' size=10 maxlength=10 type=text value=''>"));
        assertTrue(form.contains("<INPUT TYPE=RADIO NAME='ACTIF' id='ACTIF' VALUE=1 />Oui<INPUT TYPE=RADIO NAME='ACTIF' VALUE=0 />Non"));
        assertTrue(form.endsWith("</TABLE></FORM><P><button type='button' onClick='cancelSaveData()'><img src='/isis/images/imgCancel.gif'></button>"
                + "<button type='button' onClick='saveData()'><img src='/isis/images/imgOk.gif'></button><script>checkKeyboard();</script>\n"));

        ResultSet typed = new ResultSet();
        typed.setColumnNames("DEL;day;ts;qty;long");
        typed.setColumnTypes("string;date;timestamp;numeric;string");
        typed.addRow();
        typed.columnSize.set(4, 200);
        // The table name is HTML-escaped in the hidden field, and the DEL column is labelled
        // Supprimer. The date column gets a checkDate input, the timestamp column gets no field,
        // and the numeric column is flagged numeric=yes. A size of 200 gives size=200 with an
        // empty maxlength.
        form = bean.generateForm(typed, "x'y");
        assertTrue(form.contains("value='x&#x27;y'"));
        assertTrue(form.contains("<TD width=50%>Supprimer</TD>"));
        assertTrue(form.contains("<INPUT name='DAY' id='DAY' date='yes' type='TEXT' size=12 maxlength=12 value='' "
                + "onChange=\"checkDate(this,'Erreur de saisie le format correct est ','dd/MM/yyyy')\">"));
        assertFalse(form.contains("'TS'"));
        assertTrue(form.contains("<input name='QTY' id='QTY' maxlength=10 size=10 type=text numeric=yes value=''>"));
        assertTrue(form.contains("<input name='LONG' id='LONG' size=200 maxlength= type=text value=''>"));
    }

    @Test
    void theTableNameFormKeepsItsGivenQuery() {
        // "select first * from ?" is not MariaDB SQL: the form comes back without fields
        String form = new DatabaseBean().generateForm("depots", "fr");
        assertTrue(form.contains("<TABLE></TABLE>"));
    }

    @Test
    void generatesTheScriptThatFillsTheForm() {
        DatabaseBean bean = new DatabaseBean();
        ResultSet rs = Common.queryPS("SELECT * FROM depots WHERE id_depot=?", "1");
        // Values come from the first row without moving the cursor. Passing the table and user
        // marks ID_DEPOT read-only, the one-argument overload never does, and an empty set gives
        // "".
        assertEquals("\n<script>setField('ID_DEPOT','1');\nsetReadOnly('ID_DEPOT');\nsetField('NOM','Nord');\n"
                + "setField('ID_COMPANY','DBT');\nsetField('ACTIF','1');\n</script>", bean.generateFormScript(rs, "depots", "dbt1"));
        assertFalse(bean.generateFormScript(rs).contains("setReadOnly"));
        assertEquals("", bean.generateFormScript(new ResultSet(), "depots", "dbt1"));

        ResultSet lines = new ResultSet();
        lines.setColumnNames("id_depot;nom");
        lines.addRow(new String[] {"", "a'b\nc"});
        // The apostrophe becomes \x27, and the newline travels as a middle dot that replaceCar
        // turns back into character 10 in the browser. With the key value empty, no setReadOnly is
        // written.
        assertEquals("\n<script>setField('ID_DEPOT','');\nsetField('nom', replaceCar('a\\x27b\\xB7c','\u00b7',String.fromCharCode(10)) );\n</script>",
                bean.generateFormScript(lines, "depots", "dbt1", "id_depot"));

        bean.setCompany("DBT");
        assertEquals("DBT", bean.getCompany());
        lines.moveTo(1);
        lines.setString(2, "caf\u00e9");
        // With company DBT set, the non-ASCII letter is written as the escape \xE9 and the column
        // name is uppercased.
        assertTrue(bean.generateFormScript(lines, "depots", "dbt1", "id_depot").contains("setField('NOM','caf\\xE9');"));
    }

    @Test
    void generatesOptionLists() {
        DatabaseBean bean = new DatabaseBean();
        // Options come out in value order for the condition. An empty or null condition lists all
        // five depots, hence five lines.
        assertEquals(option("1", "Nord") + option("2", "Sud") + option("3", "Ferme"), bean.generateOptionList("depots", "id_depot", "nom", "id_company='DBT'"));
        assertEquals(5, bean.generateOptionList("depots", "id_depot", "nom", "").split("\n").length);
        assertEquals(5, bean.generateOptionList("depots", "id_depot", "nom", null).split("\n").length);

        // dbt1 sees only its own depot and gets no blank option. dbt2 gets a "?" blank plus DBT's
        // active depots, so inactive depot 3 is left out.
        assertEquals(option("2", "Sud"), bean.generateDepotList("dbt1", "DBT"));
        assertEquals("\t<OPTION VALUE=''>?</OPTION>" + option("1", "Nord") + option("2", "Sud"), bean.generateDepotList("dbt2", "DBT"));
        assertEquals(option("4", "Est"), bean.generateDepotList("dbt2", "DB2"));

        String all = "\t<OPTION VALUE=''>?</OPTION>" + option("1", "Nord") + option("2", "Sud") + option("4", "Est");
        // Both variants list the active depots of DBT and DB2 behind a blank option, leaving out
        // inactive 3 and the bdemo depot.
        assertEquals(all, bean.generateDepotListEntree("dbt1", "DBT"));
        assertEquals(all, bean.generateDepotListEntreeVidange("dbt1", "DBT"));
        assertEquals("\t<OPTION VALUE=''>?</OPTION>" + option("2", "&#x28;DBT&#x29; Sud"), bean.generateDepotListEntreeVidange("1"));
        // With the argument "1", each option text is prefixed with its company in escaped
        // parentheses, and the sortie list orders DB2 before DBT.
        assertEquals("\t<OPTION VALUE=''>?</OPTION>" + option("4", "&#x28;DB2&#x29; Est") + option("2", "&#x28;DBT&#x29; Sud"), bean.generateDepotListSortie("1"));
    }

    @Test
    void runsUpdatesWithParameters() throws Exception {
        DatabaseUpdate db = new DatabaseUpdate();
        // runUpdate returns the affected row count. Parameters can be an array, one string, or a
        // ResultSet whose rows supply the parameters in order. A failing statement returns -1.
        assertEquals(1, db.runUpdate("INSERT INTO depots (id_depot, nom, id_company, actif) VALUES (?,?,?,?)", new String[] {"10", "Quai", "DBT", "0"}));
        assertEquals(1, db.runUpdate("UPDATE depots SET nom='Quai 2' WHERE id_depot=?", "10"));
        ResultSet keys = new ResultSet();
        keys.addRow("10");
        keys.addRow("DBT");
        assertEquals(1, db.runUpdate("UPDATE depots SET actif=1 WHERE id_depot=? AND id_company=?", keys));
        assertEquals("Quai 2", Common.getValueOf("SELECT nom FROM depots WHERE id_depot=? AND actif=1", "10"));
        assertEquals(1, db.runUpdate("DELETE FROM depots WHERE id_depot='10'"));
        assertEquals(-1, db.runUpdate("UPDATE no_such_table SET x=1"));
    }

    @Test
    void updatesOrInsertsResultSetRows() {
        ResultSet rows = new ResultSet();
        rows.setColumnNames("id_depot;nom;id_company;actif;_note");
        // Columns starting with "_" are not written, and an empty cell is stored as NULL.
        rows.addRow("20;Halle;DBT;1;ignored");
        rows.addRow("21;;DBT;0;ignored");
        new DatabaseUpdate().update("depots", rows);
        assertEquals("Halle", Common.getValueOf("SELECT nom FROM depots WHERE id_depot=?", "20"));
        assertEquals("1", Common.getValueOf("SELECT nom IS NULL FROM depots WHERE id_depot=?", "21"));

        rows.moveTo(1);
        // Double quotes become backquotes, while the single quote and backslash survive. The count
        // staying at 2 shows the second call updated row 20 instead of adding one.
        rows.setString("nom", "Halle \"B\" l'autre\\");
        new DatabaseBean().update("depots", rows);
        assertEquals("Halle `B` l'autre\\", Common.getValueOf("SELECT nom FROM depots WHERE id_depot=?", "20"));
        assertEquals(2, Integer.parseInt(Common.getValueOf("SELECT count(*) FROM depots WHERE id_depot IN ('20','21')")));
        new DatabaseUpdate().runUpdate("DELETE FROM depots WHERE id_depot IN ('20','21')");
        assertEquals(-1, new DatabaseUpdate().update("no_such_table", rows));
    }

    @Test
    void translatesARowToSql() {
        // Columns starting with "_" are skipped. The date cell is rewritten as yyyy-MM-dd, the
        // timestamp cell gets 00:00:00, and the quote is doubled. The same values are repeated in
        // the duplicate-key clause.
        ResultSet row = new ResultSet();
        row.setColumnNames("id;day;ts;label;_skip");
        row.setColumnTypes("string;date;timestamp;string;string");
        row.addRow(new String[] {"7", "17/12/2026 00:00", "17/12/2026", "it's", "x"});
        assertEquals("INSERT INTO t ( id,day,ts,label )  values ('7' ,'2026-12-17' ,'2026-12-17 00:00:00' ,'it''s'  )  on duplicate key update "
                + "id='7',day='2026-12-17',ts='2026-12-17 00:00:00',label='it''s'", new DatabaseBean().translateToSQL("t", row, 2));
        row.setString("label", "");
        // An empty string is written as null in the update clause.
        assertTrue(new DatabaseBean().translateToSQL("t", row, 2).endsWith("label=null"));
    }
}
