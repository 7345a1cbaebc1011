package isis.tools.structuredefs;

import isis.common.Common;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

/**
 * Class that serves to store a cursor in memory. It implements the same functionalities as a table:
 * <ol>
 * <li>you can position the cursor in different ways (absolute, relative, first, ...);
 * <li>read data in the cursor;
 * <li>describe dynamically the structure of the data returned by the cursor (get the column names, begin able to manipulate cursors with unknown columns);
 * <li>write to the cursor.
 * </ol>
 * It extends the ResultSet class.
 */
public class IsisResultSet extends ResultSet {
    private static final long serialVersionUID = 2007L;

    /**
     * constructor empty.
     */
    public IsisResultSet() {
    }

    /**
     * Construct to get an IsisResultSet from a java.sql.ResultSet. The data and structure of the java.sql.ResultSet are used to give structure of the IsisResultSet.
     * The width of the fields are limited to 100 caracters.
     * @param jrs java.sql.ResultSet used to create the IsisResultSet
     */
    public IsisResultSet(java.sql.ResultSet jrs) {
        createIsisResultSet(jrs);
    }

    /**
     * Construct to get an IsisResultSet with just one row : the data and structure come from the parameters of the request.<br>
     * The available parameters with the request will form the columns of the IsisResultSet (limited to one row).<br>
     * The values are cleaned of any HTML markup and of the characters '&amp;' and ';'.<br>
     * The width of the fields are limited to 100 caracters.
     * @param request request of an HTTP form that gives parameters.
     */
    public IsisResultSet(HttpServletRequest request) {
        boolean isUTF8;
        isUTF8 = (Common.getEncoding(request.getSession()).toUpperCase().startsWith("UTF"));
        try {
            // The servlet API only applies a character encoding to parameters not yet parsed, so
            // this must run before the first getParameterNames call below.
            request.setCharacterEncoding(Common.getEncoding(request.getSession()));
        } catch (Exception e) {
            System.out.println("Encoding pb..");
        }
        String row = "", value, names = "";
        for (Enumeration myParameters = request.getParameterNames(); myParameters.hasMoreElements();) {
            String param = (String) myParameters.nextElement();
            value = Common.getDefParameter(request, param, "", "string", 100);
            if (value != null) {
                // Whitelist.none() strips every tag and keeps the text, and Jsoup escapes a bare
                // '&' as "&amp;". So "a & b" becomes "a &amp; b" here and "a  b" after the next
                // three lines.
                value = Jsoup.clean(value, Whitelist.none());
                // "&amp" is removed before "&" so that the whole entity goes instead of leaving
                // "amp" behind. Removing ';' keeps the separator used in row and names out of the
                // values.
                value = Common.replace("&amp", "", value);
                value = Common.replace("&", "", value);
                value = Common.replace(";", "", value);
            }
            // an empty value is stored as a blank so the row keeps one field per column
            if (value.length() == 0) {
                row += " ;";
            } else {
                row += value + ";";
            }
            // Names are appended in the same order as the values, so the nth name labels the nth
            // field. For example, a=1 and b="" give row "1; ;" and names "a;b;".
            names += param + ";";
        }
        addRow(row);
        setColumnNames(names);
    }

    /**
     * Constructor to make an exact copy of a ResultSet
     * @param srs Original ResultSet
     */
    public IsisResultSet(ResultSet srs) {
        // The vectors of srs are shared, not copied, so a change made through either object is
        // seen by both. Use cloneIt for an independent copy.
        columnName = srs.columnName;
        columnSize = srs.columnSize;
        typeName = srs.typeName;
        data = srs.data;
        setColumnCount(srs.getColumnCount());
        setRowCount(srs.getRowCount());
        moveTo(srs.getCurrentRow());
    }

    // ****************************************************************************************
    /**
     * method to initialise a IsisResultSet from a java.sql.ResultSet.
     * An IsisResultSet is a data structure using vectors to store the data
     * @param jrs a java.sql.ResultSet used as a source.
     * The width of the fields are limited to 100 caracters.
     */
    protected void createIsisResultSet(java.sql.ResultSet jrs) {
        try {
            ResultSetMetaData rsmd = jrs.getMetaData();
            columnCount = rsmd.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                // The three vectors grow in step, so element i-1 of each describes JDBC column i
                // (JDBC counts columns from 1).
                typeName.addElement(getSimpleType(rsmd.getColumnType(i)));
                columnName.addElement(rsmd.getColumnLabel(i));
                // The display size is capped at 100, so a column reporting 255 is stored as 100
                // and one reporting 40 stays 40.
                columnSize.addElement(new Integer(
                    (rsmd.getColumnDisplaySize(i) > 100) ? 100 : rsmd.getColumnDisplaySize(i)));
            }
            while (jrs.next()) {
                Vector row = new Vector<String>();
                for (int i = 1; i <= columnCount; i++)
                    row.addElement(jrs.getString(i));
                addRow(row);
            }
        } catch (Exception e) {
            // The error is logged and not rethrown, so rows read before the failure stay in the
            // set.
            Common.error("Error IsisResultSet : " + e.toString());
        }
        // Rows are addressed from 1, as the rowIndex+1 in IsisTableModel shows, so position 0 is
        // ahead of the first row.
        moveTo(0);
    }

    // *****************************************************************************************
    /**
     * Sets the current row from the parameters of a request, one column per parameter (column names are upper-cased).
     * The values are limited to 30 caracters.
     * @param request request of a HTTP form that gives parameters
     * @return always true.
     */
    public boolean setRequest(HttpServletRequest request) {
        // All parameters are written, including those whose value is null.
        return setRequest(request, true);
    }

    /**
     * Sets the current row from the parameters of a request, one column per parameter (column names are upper-cased).
     * The values are limited to 30 caracters.
     * @param request  request of a HTTP form that gives parameters
     * @param allColumns true to set all the parameters that are available in the request (even the null data), false to skip the null data
     * @return always true.
     */
    public boolean setRequest(HttpServletRequest request, boolean allColumns) {
        boolean isUTF8 = (Common.getEncoding(request.getSession()).toUpperCase().startsWith("UTF"));
        String browser = request.getHeader("User-Agent");
        String value = "", columnName;
        for (Enumeration myParameters = request.getParameterNames(); myParameters.hasMoreElements();) {
            columnName = (String) myParameters.nextElement();
            // ajax requests sent by Chrome are re-encoded from ISO-8859-1 to UTF-8 when the session uses UTF
            if ((request.getAttribute("ajax") != null) && (browser.toLowerCase().indexOf("chrome") != -1)) {
                value = Common.getDefParameter(request, columnName, "", "string", 30);
                if (isUTF8) {
                    value = Common.encodeStr(value, "iso-8859-1", "utf-8");
                }
            } else {
                value = Common.getDefParameter(request, columnName, "", "string", 30);
            }

            // With allColumns false, parameters whose value is null leave their column untouched.
            if (allColumns || (value != null)) {
                // Column names are upper-cased, so parameter "name" fills column "NAME".
                setString(columnName.toUpperCase(), value);
            }
        } // for
        return true;
    } // setRequest

    /**
     * get a ResultSet sharing the structure, data and position of the IsisResultSet
     * @return ResultSet object
     */
    public ResultSet toResultSet() {
        // The returned ResultSet shares these vectors, so writes through it change this set too.
        ResultSet rs = new ResultSet();
        rs.columnName = columnName;
        rs.columnSize = columnSize;
        rs.typeName = typeName;
        rs.data = data;
        rs.currentRow = this.getCurrentRow();
        rs.rowCount = this.getRowCount();
        rs.columnCount = this.getColumnCount();
        return rs;
    }

    /**
     * private method to determine the type of a column returned by a database.
     * @param columnType type of the column.
     * @return the simplified type.
     */
    private String getSimpleType(int columnType) {
        // BIT, TINYINT and SMALLINT are all reported as "boolean". Any type not listed, such as
        // CLOB or OTHER, falls back to "string".
        String simpleType = "";
        switch (columnType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            simpleType = "string";
            break;
        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
            simpleType = "boolean";
            break;
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            simpleType = "numeric";
            break;
        case Types.DATE:
            simpleType = "date";
            break;
        case Types.TIME:
            simpleType = "time";
            break;
        case Types.TIMESTAMP:
            simpleType = "timestamp";
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            simpleType = "binary";
            break;
        default:
            simpleType = "string";
        }
        return simpleType;
    }

    /**
     * clone a IsisResultset
     * @return a clone IsisResultset
     */
    @Override
    public IsisResultSet cloneIt() {
        IsisResultSet newIrs = new IsisResultSet();
        newIrs.columnName = (Vector) columnName.clone();
        newIrs.columnSize = (Vector) columnSize.clone();
        newIrs.currentRow = currentRow;
        newIrs.rowCount = rowCount;
        newIrs.typeName = (Vector) typeName.clone();
        newIrs.data = (Vector) data.clone();
        newIrs.setColumnCount(columnCount);
        // clone each row
        for (int i = 0; i < newIrs.data.size(); i++) {
            Vector dataLine = (Vector) newIrs.data.elementAt(i);
            newIrs.data.setElementAt(dataLine.clone(), i);
        }
        return newIrs;
    }
} // class
