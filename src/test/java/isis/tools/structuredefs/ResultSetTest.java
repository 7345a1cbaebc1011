/*
 * Exercises the ResultSet row and column store, its IsisResultSet and SimpleResultSet variants,
 * and the two JTable models built on them. Each test builds fresh data, usually through people().
 * The cursor is 1-based and getters and setters act on the current row, so tests call moveTo or
 * next before each read or write. Column lookup ignores case. A missing column yields null, 0 or
 * the given default. IsisResultSet.toResultSet shares rows with its wrapper, while every cloneIt
 * copies them.
 */
package isis.tools.structuredefs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ResultSetTest {

    /**
     * Rows are added out of ID order (3, 1, 2) so the sort and search tests have something to
     * reorder, and amount is typed numeric so it compares by value.
     */
    private static ResultSet people() {
        ResultSet rs = new ResultSet();
        rs.setColumnNames("ID_PERSON;name;amount");
        rs.setColumnTypes("string;string;numeric");
        rs.addRow("3;Carl;9");
        rs.addRow("1;ann;10");
        rs.addRow("2;Bob;2.5");
        return rs;
    }

    /**
     * Moving to 0 makes the first next() land on row 1. The loop ends with the cursor past the
     * last row, so callers move the cursor again before reading a single cell.
     */
    private static String column(ResultSet rs, String name) {
        StringBuilder sb = new StringBuilder();
        rs.moveTo(0);
        while (rs.next()) sb.append(rs.getString(name)).append(' ');
        return sb.toString().trim();
    }

    @Test
    void addsReadsAndWritesRows() {
        ResultSet rs = people();
        assertEquals(3, rs.getRowCount());
        // addRow leaves the cursor on the row it just added, so after three adds the current row
        // is 3.
        assertEquals(3, rs.getCurrentRow());
        rs.moveTo(0);
        assertTrue(rs.next());
        assertEquals("Carl", rs.getString("NAME"));
        assertEquals(9, rs.getInt("amount"));
        assertTrue(rs.setString("name", "Carla"));
        assertEquals("Carla", rs.getString(2));
        assertFalse(rs.setString("absent", "x"));
        rs.moveTo(3);
        // Row 3 holds "2.5": getFloat parses it as 2.5, while getInt returns 2, dropping the
        // fraction.
        assertEquals(2.5f, rs.getFloat("amount"));
        assertEquals(2, rs.getInt("amount"));
        // Moving beyond the row count fails, and next() from the last row returns false.
        assertFalse(rs.moveTo(4));
        assertFalse(rs.next());
    }

    @Test
    void nullCellsAndUnknownColumnsGetDefaults() {
        ResultSet rs = new ResultSet();
        rs.setColumnNames("ID_X;total;label");
        rs.setColumnTypes("numeric;numeric;string");
        // A blank row reads as "" in string columns and in the ID_-prefixed column, even though
        // ID_X is typed numeric; other numeric columns read as "0".
        rs.addRow();
        assertEquals("", rs.getString("ID_X"));
        assertEquals("0", rs.getString("total"));
        assertEquals("", rs.getString("label"));
        assertEquals("none", rs.getString("label", "none"));
        assertEquals("none", rs.getString("absent", "none"));
        assertNull(rs.getString("absent"));
        assertEquals(0, rs.getInt("absent"));
        assertEquals(0f, rs.getFloat("label"));
        // A set with no rows has no current row, so index reads return null or the default and
        // writes return false.
        assertNull(new ResultSet().getString(1));
        assertEquals("d", new ResultSet().getString(1, "d"));
        assertFalse(new ResultSet().setString(1, "x"));
    }

    @Test
    void rowsFromTextVectorsAndArrays() {
        ResultSet rs = new ResultSet();
        // Text rows split on ';' with trailing empty fields dropped, so "a;;b;;" gives three
        // columns. Their names are generated (column2 for the second), and the middle cell is
        // empty.
        rs.addRow("a;;b;;");
        assertEquals(3, rs.getColumnCount());
        assertEquals("column2", rs.getColumnName(2));
        assertEquals("", rs.getString(2));
        // An array longer than the column count is cut to fit, so the fourth value is not stored.
        rs.addRow(new String[] {"1", "2", "3", "4"});
        assertEquals("3", rs.getString(3));
        assertEquals(3, ((Vector) rs.data.lastElement()).size());
        Vector<String> shortRow = new Vector<>();
        shortRow.add("x");
        rs.addRow(shortRow);
        // A Vector shorter than the column count is padded in place, so the caller's own
        // one-element vector grows to 3.
        assertEquals(3, shortRow.size());
        assertEquals("string", rs.getColumnTypeName(1));
        assertEquals(10, rs.getColumnSize(1));
    }

    @Test
    void insertsAndRemovesRows() {
        ResultSet rs = people();
        rs.moveTo(1);
        // insertRow places the new row after the current one. From row 1, ID 4 lands second (3 4 1
        // 2); from cursor 0 it goes first.
        rs.insertRow(new String[] {"4", "Dan", "1"});
        assertEquals("3 4 1 2", column(rs, "ID_PERSON"));
        rs.moveTo(0);
        rs.insertRow(new String[] {"5", "Eve", "1"});
        assertEquals("5 3 4 1 2", column(rs, "ID_PERSON"));

        rs.moveTo(3);
        // Removing the current row steps the cursor back (3 to 2), while removing a later row
        // leaves it (stays 1). The IDs go 5 3 4 1 2, then 5 3 1 2, then 5 3 2.
        assertTrue(rs.removeRow(3));
        assertEquals(2, rs.getCurrentRow());
        rs.moveTo(1);
        assertTrue(rs.removeRow(3));
        assertEquals(1, rs.getCurrentRow());
        assertEquals("5 3 2", column(rs, "ID_PERSON"));
        assertFalse(rs.removeRow(0));
        assertFalse(rs.removeRow(4));
    }

    @Test
    void renamesColumns() {
        ResultSet rs = people();
        // Passing fewer names renames only the leading columns, so amount keeps its name.
        rs.setColumnNames("ID;label");
        assertEquals("ID;label;amount", String.join(";", rs.columnName));
        rs.setColumnName("label", "title");
        // setColumnName renames by old name, and afterwards the old name resolves to -1.
        assertEquals(2, rs.getColumnIndex("TITLE"));
        assertEquals(-1, rs.getColumnIndex("label"));
        assertEquals(-1, new ResultSet().getColumnIndex("x"));
        // setColumnCount refuses to grow past the three existing columns but accepts shrinking to
        // 2.
        assertFalse(rs.setColumnCount(4));
        assertTrue(rs.setColumnCount(2));
    }

    @Test
    void searchesRows() {
        ResultSet rs = people();
        // search trims the wanted value, then compares with case: " ann " finds row 2, but "Ann"
        // gives -1.
        assertEquals(2, rs.search("name", " ann "));
        assertEquals(-1, rs.search("name", "Ann"));
        assertEquals(-1, rs.search("absent", "Ann"));

        // searchDicho halves the row range, so the column is sorted ascending first; after that,
        // IDs 1, 2 and 3 sit on rows 1, 2 and 3.
        rs.sort("ID_PERSON", 1);
        assertEquals(1, rs.searchDicho("ID_PERSON", "1"));
        assertEquals(2, rs.searchDicho("ID_PERSON", "2"));
        assertEquals(3, rs.searchDicho("ID_PERSON", "3"));
        assertEquals(-1, rs.searchDicho("ID_PERSON", "4"));
        assertEquals(-1, rs.searchDicho("absent", "1"));
    }

    @Test
    void sortsWholeAndRanges() {
        ResultSet rs = people();
        // Numeric columns compare by value, so 2.5 comes before 9 and 10; direction 1 is ascending
        // and -1 is descending.
        rs.sort("amount", 1);
        assertEquals("2.5 9 10", column(rs, "amount"));
        rs.sort("amount", -1);
        assertEquals("10 9 2.5", column(rs, "amount"));
        // Text sorting ignores case, putting "ann" before the capitalised names.
        rs.sort("name", 1);
        assertEquals("ann Bob Carl", column(rs, "name"));

        rs.addRow("0;Abe;1");
        rs.addRow("9;Zed;1");
        // Only the range given by the last two arguments is reordered: the second and third names
        // swap, while the first and the two added rows keep their places.
        rs.sort("name", -1, 2, 3);
        assertEquals("ann Carl Bob Abe Zed", column(rs, "name"));
    }

    @Test
    void findsTheMaximumRow() {
        ResultSet rs = people();
        // Amount 10 is in row 2. The name maximum is row 1 because comparison ignores case; a
        // case-sensitive comparison would pick the lowercase name in row 2.
        assertEquals(2, rs.getMaxRow("amount"));
        assertEquals(1, rs.getMaxRow("name"));
        assertEquals(-1, rs.getMaxRow("absent"));
        rs.addRow("4;Dan;x");
        // A non-numeric cell in a numeric column makes getMaxRow throw rather than skip it.
        assertThrows(NumberFormatException.class, () -> rs.getMaxRow("amount"));
    }

    @Test
    void clonesAreIndependent() {
        ResultSet rs = people();
        // The copy owns its rows and names, so editing it leaves the source row 1 unchanged.
        ResultSet copy = rs.cloneIt();
        copy.moveTo(1);
        copy.setString("name", "Zoe");
        copy.setColumnName(2, "label");
        rs.moveTo(1);
        assertEquals("Carl", rs.getString("name"));
        assertEquals(3, copy.getRowCount());

        // cloneWhithoutLine keeps the names and types but no rows.
        ResultSet empty = rs.cloneWhithoutLine();
        assertEquals(0, empty.getRowCount());
        assertEquals(3, empty.getColumnCount());
        assertEquals("numeric", empty.getColumnTypeName(3));
        // cloneRow returns one row's cells (3 for 3 columns) and null for a row past the end.
        assertEquals(1, rs.cloneRow(1).size() / 3);
        assertNull(rs.cloneRow(4));
    }

    @Test
    void isisResultSetSharesWithItsResultSet() {
        // The wrapper starts on the wrapped set's current row, which is row 3 after people().
        IsisResultSet irs = new IsisResultSet(people());
        assertEquals("Bob", irs.getString("name"));
        // toResultSet hands back storage shared with the wrapper, so a write made through it is
        // visible from irs.
        ResultSet shared = irs.toResultSet();
        shared.moveTo(2);
        shared.setString("name", "Anna");
        irs.moveTo(2);
        assertEquals("Anna", irs.getString("name"));
        assertEquals(3, shared.getColumnCount());

        IsisResultSet copy = irs.cloneIt();
        copy.moveTo(2);
        copy.setString("name", "Other");
        assertEquals("Anna", irs.getString("name"));
        assertEquals(3, copy.getRowCount());
    }

    @Test
    void simpleResultSetReadsSortsAndSearches() {
        SimpleResultSet rs = new SimpleResultSet();
        rs.setColumnNames("ID_X;name;amount");
        rs.setColumnTypes("string;string;numeric");
        rs.addRow("2;bob;7");
        rs.addRow("1;ann;8");
        // A null numeric cell reads as "0" without a default, but as the default when one is
        // given.
        rs.addRow(new String[] {"3", "cid", null});
        rs.moveTo(3);
        assertEquals("0", rs.getString("amount"));
        assertEquals("-", rs.getString("amount", "-"));
        assertEquals(0, rs.getInt("name"));
        assertNull(rs.getString("absent"));

        rs.sort("name", 1);
        rs.moveTo(1);
        assertEquals("ann", rs.getString("name"));
        rs.moveTo(3);
        assertEquals("cid", rs.getString("name"));
        rs.sort("name", -1);
        rs.moveTo(1);
        assertEquals("cid", rs.getString("name"));
        // After the descending sort the rows are cid, bob, ann, so the trimmed "ann " is found at
        // row 3.
        assertEquals(3, rs.search("name", "ann "));
        assertEquals(-1, rs.search("absent", "ann"));

        rs.addRow("4;dan;9");
        assertEquals(4, rs.getMaxRow("name"));
        SimpleResultSet copy = rs.cloneIt();
        assertEquals(3, copy.getColumnCount());
        // Each copy has its own rows: writing "zed" through the copy leaves the original's current
        // row reading "dan".
        copy.setString("name", "zed");
        assertEquals("dan", rs.getString("name"));
        rs.addRow("a;;c");
        // SimpleResultSet's text parsing skips the empty field and does not pad, storing two
        // values for three columns.
        assertEquals(2, ((Vector) rs.data.lastElement()).size());
        rs.moveTo(1);
        assertTrue(rs.removeRow(3));
        assertEquals(1, rs.getCurrentRow());
    }

    @Test
    void tableModelsShowResultSetsInAJTable() {
        IsisResultSet irs = new IsisResultSet(people());
        // The table model uses 0-based rows, so table row 1 is result row 2, and setValueAt writes
        // through to the wrapped set.
        JTable table = new JTable(new IsisTableModel(irs));
        assertEquals(3, table.getRowCount());
        assertEquals("name", table.getColumnName(1));
        assertEquals("ann", table.getValueAt(1, 1));
        table.setValueAt("Ann", 1, 1);
        irs.moveTo(2);
        assertEquals("Ann", irs.getString("name"));

        ResultSet rs = people();
        JTable simple = new JTable(new SimpleTableModel(rs));
        assertEquals(3, simple.getColumnCount());
        assertEquals("amount", simple.getColumnName(2));
        simple.setValueAt("11", 0, 2);
        assertEquals("11", simple.getValueAt(0, 2));
    }
}
