/*
 * Builds the SQL, report layout and access level for generic table screens, reading column names
 * from INFORMATION_SCHEMA for the 'banque_alimentaire' schema. checkTree walks a comma-separated
 * table chain and stores the parent, child and position of a table in shared fields, which
 * hasMother and hasChild read right after calling it. getTableList builds a table's row query, and
 * getTableListParams then lays out a report for that result. getTitles and getTitle turn raw
 * column names into localized headings through the res bundle, which must be set first.
 */
package isis.tools.web;

import isis.common.Common;
import isis.tools.exception.ReportException;
import isis.tools.structuredefs.IsisResultSet;
import isis.tools.structuredefs.ReportParams;
import isis.tools.structuredefs.ResultSet;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ActionBean {

	public static final int DISPLAY_TABLE = 1;
	public static final int EDIT_TABLE = 2;
	public static final int SAVE_TABLE = 3;
	public static final int DELETE_RECORD = 4;
	public static final int CREATE_RECORD = 5;
	public static final int EDIT_RECORD = 6;
	public static final int NEW_RECORD = 7;
	public static final int DISPLAY_SEARCH_TABLE = 8;
	public static final int CHECK_SEARCH_TABLE = 9;
	public static final int DUPLICATE_TABLE = 10;

	ResourceBundle res;

	public String childTable = "";
	public String motherTable = "";
	/**
	 * One-based position of the table in the last tree passed to checkTree.
	 */
	int tableIndex = 1;

	/**
	 * @return the Language Bundle
	 */
	public ResourceBundle getRes() {
		return res;
	}

	/** Set the Language bundle to be used for string ressource bundle;. */
	public void setRes(ResourceBundle res) {
		this.res = res;
	}

	/**
	 * For tree "a,b,c" and table "b", token "a" sets motherTable to "a" and tableIndex to 2, "b"
	 * stops the loop, and "c" becomes childTable, so it returns true. For "c" there is no next
	 * token, so it returns false.
	 */
	public boolean checkTree(String table, String tableTree) 
	{
		boolean hasChildTable = true;
		tableIndex = 1;
		String currentTable = "";
		motherTable = "";
		childTable = "";
		// Wrapping both sides in commas matches whole names only, so "ab" is not found in "a,b".
		// An unmatched table clears the tree, which leaves the parent and child empty.
		if (("," + tableTree + ",").indexOf("," + table + ",") == -1) tableTree = "";
		if (!tableTree.equals(""))
		{
			StringTokenizer stTableTree = new StringTokenizer(tableTree,",");
			while (stTableTree.hasMoreTokens())
			{
				currentTable = stTableTree.nextToken();
				if (currentTable.equals(table))
				{
					break;
				}
				motherTable = currentTable;
				tableIndex ++;
			}
			if (stTableTree.hasMoreTokens()) 
				{
					childTable = stTableTree.nextToken();
				}
			else 
				{
					hasChildTable = false;
					childTable = "";
				}
		}
		else
		{
			hasChildTable = false;
		}
		return hasChildTable;
	}
	public boolean hasMother(String table, String tableTree) 
	{
		checkTree(table,tableTree);
		if (!motherTable.equals("")) return true;
		return false;
	}
	public boolean hasChild(String table, String tableTree) 
	{
		checkTree(table,tableTree);
		if (!childTable.equals("")) return true;
		return false;
	}

	/**
	 * Column i of the report matches result-set column i-1, because columnName is zero-based. Only
	 * visible columns (width not "0") whose title still holds "No resource" are renamed.
	 */
	private ReportParams getTitles (ReportParams rp,ResultSet rs) {
		for (int i = 1; i < rp.columnDefs.length; i++)
		{
			if (!rp.columnDefs[i].getWidth().equals("0") && (rp.columnDefs[i].getTitle().indexOf("No resource") != -1)) rp.columnDefs[i].setTitle(getTitle ((String)rs.columnName.elementAt(i-1)));
		}
		return rp;
	}

	/**
	 * The checks run in order and the first match wins. So "id_name" gives the code label plus "
	 * (name)", not the name label, and a name that matches nothing is shown as "(name)".
	 */
	private String getTitle (String name)
	{
		String keyName = "";
		name = name.toLowerCase();
		if (name.equals("del")) keyName =  Common.getResString(res,"JSP.Common.deleteSelected");
		else if (name.equals("dup")) keyName =  Common.getResString(res,"JSP.Common.duplicate");
		else if (name.startsWith("id_"))	keyName = Common.getResString(res,"Common.code")+" ("+name.substring (name.indexOf("_")+1)+")";
		else if (Common.contains(name,"name"))	keyName = Common.getResString(res,"Common.name");
		else if (Common.contains(name,"desc"))	keyName = Common.getResString(res,"Common.description");
		else if (Common.contains(name,"value"))	keyName = Common.getResString(res,"Common.value");
		else if (Common.contains(name,"rate"))	keyName = Common.getResString(res,"Common.rate");
		else if (Common.contains(name,"code"))	keyName = Common.getResString(res,"Common.code")+" ("+name+")";
		else if (Common.contains(name,"address")) keyName = Common.getResString(res,"Common.address");
		else keyName = "("+name+")";
		return keyName;
	}
	
	public ResultSet getTableList(String table, String columnList, String filter, String searchParam,String pkeyList, int pkCount,boolean hasChildTable)
	{
		ResultSet rs = Common.queryPS("select column_name from INFORMATION_SCHEMA.columns where table_name= ? and table_schema='banque_alimentaire'", table);
		String columnExpression="";
		while (rs.next()) {
			if (!columnExpression.equals("")) columnExpression += ",";
			columnExpression += rs.getString(1);
		}
		String sql = "";
		// The filter is appended unchanged after "1=1", so it must begin with its own " and ".
		String whereExpression = "WHERE 1=1 "+(filter.equals("") ? "" : filter)+(searchParam.equals("") ? "" : getSearchExpression(table,columnList,searchParam));
		// The key columns come first, then every schema column, then an optional subTable image
		// column, and a DEL image column always comes last.
		sql = "SELECT "+pkeyList+","+columnExpression+(hasChildTable ? " ,'img src=/isis/images/imgNext.gif border=0' as 'subTable'":"")+" ,'img src=/isis/images/imgDel.gif border=0' as DEL FROM "+table+" " ;
		// ORDER BY pkCount+1 sorts by the first column after the keys.
		rs = Common.queryPS((sql+whereExpression+" ORDER BY "+(pkCount+1)));
		return rs;
	}

	public ReportParams getTableListParams(String table,int pkCount,boolean hasChildTable, ReportParams rp,ResultSet rs) {
		// read the data from the REsultSet and tell ReportParams to use it to generate the params
		String selectLink = "";
		try {
			rp.loadFromString(ReportParams.defaultParams(new IsisResultSet(rs), 0));
			// Width "0" hides the key columns, which are still used to build the row links.
			for (int i = 1; i <= pkCount;i++) rp.columnDefs[i].setWidth ("0");
			rp = getTitles (rp,rs);
			// With one key named ID this gives "and+ID%3D%27{1}%27+", the URL-encoded form of "and
			// ID='{1}' ".
			for (int i = 1; i <= pkCount;i++) selectLink += "and+"+rs.getColumnName(i)+"%3D%27{"+i+"}%27+";
			rp.columnDefs[pkCount+1].setLinkOnClick ("editThisLine('"+selectLink+"')");
			// The last column is the DEL column added by getTableList.
			rp.columnDefs[rs.getColumnCount()].setLinkOnClick ("if (confirm ('"+Common.getResString(res,"field.DEL")+" ok ?')) deleteThisLine('"+selectLink+"')");
		}
		catch (ReportException e) {
			// On failure rp is still returned, with whatever settings were applied before the
			// error.
			e.printStackTrace();
		}
		return rp;
	}

	
	public String getSearchExpression(String table,String columnList,String searchValue)
	{
		// Starting from 1=0 lets each column add an OR; with no columns the clause matches no
		// rows.
		StringBuffer sb = new StringBuffer(" and (1=0 ");
		// escape the search value since it is embedded in a quoted SQL literal
		String safeValue = searchValue == null ? null : searchValue.replace("\\", "\\\\").replace("'", "''");
		ResultSet rs = Common.queryPS("select column_name from INFORMATION_SCHEMA.columns where table_name=? and table_schema='banque_alimentaire'", table);
		while (rs.next()) {
			// Columns starting with "ID_" match only as a prefix, and all other columns match the
			// value anywhere.
			sb.append(" or "+rs.getString(1)+" like '"+(rs.getString(1).startsWith ("ID_") ? "" : "%")+safeValue+"%' ");
		}
		sb.append (")");
		return sb.toString();
	}
	
	public ResultSet getSearchTableList(String table,String col1,String col2,String filter,String searchValue)
	{
		String where = "";
		ResultSet rsData = new ResultSet();
		if ((searchValue != null) && !searchValue.equals(""))
		{
			String newCol2="";
			String newCol1;
			// Any alias after " as " is cut off for the WHERE part, while the full text stays in
			// the SELECT list.
			if (col1.indexOf(" as ") != -1) newCol1 = col1.substring (0, col1.indexOf(" as "));
			else newCol1 = col1;
			if (col2.indexOf(" as ") != -1) newCol2 = col2.substring (0, col2.indexOf(" as "));
			else newCol2 = col2;
			// Parameters bind in this order, so col1 matches as a prefix and col2 matches the
			// value anywhere.
			rsData.addRow(searchValue+"%");
			rsData.addRow("%"+searchValue+"%");
			where += "("+newCol1+" like ? OR "+newCol2+" like ?)";
		}
		// A filter with no "AND" anywhere, in any case, gets " AND " added in front; otherwise it
		// is used as given.
		if ((filter != null) && !filter.equals("") && filter.toUpperCase().indexOf("AND") == -1) filter = " AND "+filter;
		ResultSet rs = Common.queryPS("SELECT "+col1+", "+col2+" FROM "+table+" WHERE 1=1 "+(filter == null || filter.equals("")?"":filter)+(where.equals("")?"":" AND "+where)+" ORDER BY 1 ",rsData);
		return rs;
	}
	
	/**
	 * Returns 2 for modify rights, 1 for consult rights and 0 for none. The program-wide rights
	 * lists are checked first, then the user's own grants in t_programs_user.
	 */
	public int getRights (String idUser,String program)
	{
		String right=Common.getValueOf("select rights from t_user where id_user=?",idUser).toUpperCase();
		ResultSet rs=Common.queryPS("SELECT rights_modif,rights_consult from t_programs where id_program=? ", program);
		if (rs.next())
		{
			if (rs.getString("rights_modif").toUpperCase().indexOf(right)>0) return 2;
			else if (rs.getString("rights_consult").toUpperCase().indexOf(right)>0) return 1;
		}
		rs=Common.queryPS("select * from t_programs_user where id_user = ?  and id_program= ? ", new String[]{idUser,program});
		if (rs.next())
		{
			if (rs.getString("rights_modif").equals("1")) return 2;
			else if (rs.getString("rights_consult").equals("1")) return 1;
		}
		return 0;
	}
}
