/*
 * Parses a properties-format report definition into header, column, link and SQL settings, then
 * fills them with per-run parameter values to produce the final header text, link titles and
 * handlers, and a complete SQL statement. loadFromString must run before applyParameters, because
 * initParams builds headerExp, sqlWhereExp, sqlParams and the group, having and order clauses that
 * applyParameters reads. applyParameters nulls those fields as it consumes them, so it expects one
 * call per loaded definition. The request helpers read sqlWhereParN, sortColumn and "_N"-suffixed
 * parameters to build argument arrays, ORDER BY fragments, query strings and hidden form fields
 * that carry these values from page to page.
 */
package isis.tools.structuredefs;

import isis.common.Common;
import isis.common.MessageFormatE;
import isis.tools.exception.ReportException;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ReportParams implements Serializable {
	/**
	 * loadFromString resets this to empty, so a definition loaded from a string carries no file
	 * name.
	 */
	public String reportFile = "";
	public int reportType;
	public String language;
	public String header;
	/**
	 * Raw value of THeader_<language>; unlike header it is never formatted with parameters.
	 */
	public String THeader;
	/**
	 * Signed 1-based column number: negative sorts descending, 0 means no column sort, so
	 * applyParameters falls back to sqlOrderBy.
	 */
	public int sortColumn;
	/**
	 * Column numbers from the comma list in checkBoxOnColumns; null when that key is absent.
	 */
	public int[] cbColumns;
	public int[] rbColumns;
	public LinkParams[] links;
	public ColumnParams[] columnDefs;
	public String sql;
	public boolean showSubTotalLine;
	public boolean showTotalLine;
	public boolean showInfoLine;
	public boolean fixBottom;
	public boolean allowEditParams;
	/**
	 * One more than the highest consecutive column number found under the language, "_un" or "_en"
	 * keys, because columnDefs leaves index 0 empty.
	 */
	public int colCount;
	/**
	 * Count of consecutive sqlParam0, sqlParam1, ... keys; it sizes sqlParams and sqlWhereExp and
	 * the arrays built by getParameters.
	 */
	public int parCount;
	public SqlWhereParams[] sqlParams;
	public String[][] headerSpan;
	private int linkCount;
	/**
	 * One expression per ';'-separated segment of header_<language>; applyParameters sets this to
	 * null after building header.
	 */
	private MessageFormatE[] headerExp;
	/**
	 * One WHERE fragment per sqlParam index; a fragment is appended only when the parameter it
	 * refers to has a non-empty value.
	 */
	private MessageFormatE[] sqlWhereExp;
	/**
	 * sqlGroupBy, sqlHaving and sqlOrderBy are appended to sql verbatim, in that order, and then
	 * cleared.
	 */
	private String sqlGroupBy;
	private String sqlHaving;
	private String sqlOrderBy;

	public ReportParams() {
		// The language code picks which header_, THeader_, column and link keys initParams reads.
		language = "fr";
	}
	public ReportParams(String language) {
		this.language = language;
	}
	public void loadFromString(String reportString) throws ReportException {
		try {
			// StringBufferInputStream keeps only the low eight bits of each char, and
			// Properties.load reads the bytes as ISO 8859-1.
			StringBufferInputStream sb = new StringBufferInputStream(reportString);
			Properties fp = new Properties();
			fp.load(sb);
			this.reportFile = "";
			initParams(fp);
		}
		catch (UnsupportedEncodingException e) {}
		catch (IOException e) {
			throw new ReportException("Report string contains error.");			
		}
	}
	
	public void applyParameters(String[] params) {
		try {
			header = "";
			for (int i = 0; i < headerExp.length; i++) {
				// Formats the segment and parses it back, so objs holds the argument values as
				// they appear in this segment's output, which decides whether the segment is
				// dropped.
				Object[] objs = headerExp[i].parse(headerExp[i].format(params));
				boolean isNull = true;
				for (int j = 0; j < objs.length; j++) {
					String ts = (String)objs[j];
					if (ts != null) {
						if (!ts.equals("") && !ts.equalsIgnoreCase("null")) {
							isNull = false;
							break;
						}
					}
				}
				// header parts other than the first are skipped when all their arguments are empty
				if (isNull && (i != 0)) {
					continue;
				}
				header += headerExp[i].format(params);
			}
		}
		catch (ParseException e) {}
		// Cleared here, so a second applyParameters call would find no header expressions.
		headerExp = null;
		if (links != null) {
			for (int i = 0; i < links.length; i++) {
				// Each link's title and onClick expressions are formatted once with params and
				// then emptied, so the formatted text replaces the template.
				if (links[i].getTitleExp() != null) {
					links[i].setTitle(links[i].getTitleExp().format(params));
					links[i].setTitleExp("");
				}
				if (links[i].getOnClickExp() != null) {
					links[i].setOnClick(links[i].getOnClickExp().format(params));
					links[i].setOnClickExp("");
				}
			}
		}
		// params must have at least parCount entries; the stored values decide below which WHERE
		// fragments are added.
		for (int i = 0; i < sqlParams.length; i++) {
			sqlParams[i].setValue(params[i]);
		}
		if (sql != null && !sql.equals("")) {
			for (int i = 0; i < sqlWhereExp.length; i++) {
				if (sqlWhereExp[i] != null && !sqlWhereExp[i].equals("")) {
					// getIndex gives the parameter this fragment depends on; -1 means none, and
					// such a fragment is never appended. Double quotes become single quotes so a
					// fragment can be written with " around SQL literals.
					int idx = sqlWhereExp[i].getIndex(params);
					if (idx != -1 && sqlParams[idx].getValue() != null && !sqlParams[idx].getValue().equals("")) {
						sql += " " + sqlWhereExp[i].format(params).replace('"','\'') + "\n";
					}
				}
				// After the quote swap, %22 and %27 turn back into literal " and '; this runs on
				// the whole accumulated sql on each pass.
				sql = Common.replace("%22","\"",sql);
				sql = Common.replace("%27","'",sql);
			}
			sqlWhereExp = null;
			
			if (sqlGroupBy != null && !sqlGroupBy.equals("")) {
				sql += sqlGroupBy + "\n";
			}
			sqlGroupBy = null;
			
			if (sqlHaving != null && !sqlHaving.equals("")) {
				sql += sqlHaving + "\n";
			}
			sqlHaving = null;
			
			// Example: sortColumn -2 with column 2's sqlName "name" and no sqlOrderBy appends "
			// ORDER BY name DESC"; with commas in sqlName, " DESC" is inserted before each comma.
			if (sortColumn != 0) {
				int abssc = new BigDecimal(sortColumn).abs().intValue();
				if (columnDefs[abssc].getSqlName() != null && !columnDefs[abssc].getSqlName().trim().equals("")) {
					String orderByClause = columnDefs[abssc].getSqlName();
					if (sortColumn < 0) {
						if (orderByClause.indexOf(",") >= 0) {
							orderByClause = Common.replace(",", " DESC,", orderByClause);
						}
						else {
							orderByClause += " DESC";
						}
					}
					
					// sqlOrderBy already carries its ORDER BY keyword, so the chosen column is
					// added after a comma as a further sort key.
					if (sqlOrderBy != null) {
						sql += sqlOrderBy + "," + orderByClause + " \n";
					}
					else {
						sql += " ORDER BY " + orderByClause + " \n";
					}
				}
			}
			else if(sqlOrderBy != null && !sqlOrderBy.equals("")) {
				sql += sqlOrderBy;
			}
			sqlOrderBy = null;
			try {
				// A final pass substitutes params into {n} placeholders anywhere in the assembled
				// text, including the base sql and group, having and order clauses.
				MessageFormatE sqlMFE = new MessageFormatE(sql);
				sql = sqlMFE.format(params);
			}
			catch(Exception e) {
				// nejde parsovat, necháme jak je
			}
			// gtLanguage in the SQL becomes the current language code, for example "fr".
			sql = Common.replace("gtLanguage",language,sql);
		}
	}
	private void initParams(Properties fp) throws ReportException {
		String prop;
		int cCount;
		int j;
		
		// Segments are separated by ';', so header text itself cannot contain that character.
		prop = fp.getProperty("header_"+language,"");
		StringTokenizer st = new StringTokenizer(prop,";");
		headerExp = new MessageFormatE[st.countTokens()];
		for (int i = 0; i < headerExp.length; i++) {
			headerExp[i] = new MessageFormatE(st.nextToken());
		}		
		prop = fp.getProperty("THeader_"+language,"");
		THeader = prop;
		
		reportType = Integer.parseInt(fp.getProperty("reportType","1"));
		this.sortColumn = Integer.parseInt(fp.getProperty("sortColumn","0"));
		this.showSubTotalLine = fp.getProperty("showSubTotalLine","yes").equals("yes") ? true : false;
		this.showTotalLine = fp.getProperty("showTotalLine","no").equals("yes") ? true : false;
		this.fixBottom = fp.getProperty("fixBottom","no").equals("yes") ? true : false;
		this.showInfoLine = fp.getProperty("showInfoLine","no").equals("yes") ? true : false;
		this.allowEditParams = fp.getProperty("allowEditParams","yes").equals("yes") ? true : false;
		sql = fp.getProperty("sql","");
		cbColumns = null;
		rbColumns = null;
		
		String cbPar = fp.getProperty("checkBoxOnColumns",null);
		if (cbPar != null) {
			st = new StringTokenizer(cbPar,",");
			cbColumns = new int[st.countTokens()];
			j = 0;
			while (st.hasMoreTokens()) {
				cbColumns[j] = Integer.parseInt(st.nextToken());
				j++;
			}
		}

		String rbPar = fp.getProperty("radioButtonOnColumns",null);
		if (rbPar != null) {
			st = new StringTokenizer(rbPar,",");
			rbColumns = new int[st.countTokens()];
			j = 0;
			while (st.hasMoreTokens()) {
				rbColumns[j] = Integer.parseInt(st.nextToken());
				j++;
			}
		}
		
		// columns are numbered from 1, so colCount is the last index plus one
		cCount = 0;
		while (fp.getProperty("column"+(++cCount)+"_"+language) != null);
		colCount = cCount;
		cCount = 0;
		while (fp.getProperty("column"+(++cCount)+"_un") != null);
		if (colCount < cCount) colCount = cCount;
		cCount = 0;
		while (fp.getProperty("column"+(++cCount)+"_en") != null);
		if (colCount < cCount) colCount = cCount;
		
		cCount = 0;
		while (fp.getProperty("sqlParam"+cCount) != null) cCount++;
		parCount = cCount;

		cCount = 0;
		while (fp.getProperty("link"+(cCount)+"_"+language) != null) cCount++;
		linkCount = cCount;
				
		boolean unLanguage = false;

		columnDefs = new ColumnParams[colCount];
		// Starts at 1, so columnDefs[0] stays null; any index from sortColumn must be 1 or more.
		for (int i = 1; i < colCount; i++) {
			columnDefs[i] = new ColumnParams(colCount);
			unLanguage = false;
			
			// Lookup order is the language key, then "_un", then "_en"; unLanguage stays true when
			// the value comes from either fallback.
			prop = fp.getProperty("column"+i+"_"+language,null);
			if (prop == null) {
				prop = fp.getProperty("column"+i+"_un",null);
				unLanguage = true;
			}
			if (prop == null) prop = fp.getProperty("column"+i+"_en",null);

			if (prop != null && !prop.equals("")) {
				if (language.equals("cs")) {
					// Czech values are re-encoded with Common.encodeStr from ISO8859_1 to Cp1250,
					// because Properties.load decoded the bytes as ISO 8859-1.
					prop = Common.encodeStr(prop,"ISO8859_1","Cp1250");
				}

				// Fields are positional and '|'-separated. StringTokenizer skips empty tokens, so
				// "a||c" puts c in position 1 (width), not 2.
				st = new StringTokenizer(prop,"|");
				j = 0;
				String aToken;
				while (st.countTokens() > 0) {
					aToken = st.nextToken();
					switch (j) {
						// A "_un" or "_en" title containing a dot, but not ".gif", is a
						// resource-bundle key, such as "field.NAME" from defaultParams; other
						// titles are used literally.
						case 0:	if (unLanguage && aToken.indexOf(".") != -1 && aToken.indexOf(".gif") == -1) {
									columnDefs[i].setTitle(Common.getResString(Common.getResourceBundle(language), aToken));
								}
								else {
									columnDefs[i].setTitle(aToken);
								}
								break;
						case 1:	columnDefs[i].setWidth(aToken);
								break;
						case 2:	columnDefs[i].setAlign(aToken);
								break;
						case 3:	columnDefs[i].setFormat(aToken);
								break;
						case 4:	columnDefs[i].setNegativeRed(aToken.equals("yes"));
								break;
						case 5:	columnDefs[i].setGroupExp(aToken);
								break;
						case 6:	columnDefs[i].setCalcExp(aToken);
								break;
						case 7:	columnDefs[i].setSqlName(aToken);
								break;
						case 8:	columnDefs[i].setLinkOnClick(aToken);
								break;
						case 9:	if (unLanguage && aToken.indexOf(".") != -1) {
									columnDefs[i].setLinkTitle(Common.getResString(Common.getResourceBundle(language), aToken));
								}
								else {
									columnDefs[i].setLinkTitle(aToken);
								}
								break;
						case 10: columnDefs[i].setEditName(aToken);
								 break;
					}
					j++;
				}
			}
		}
		
		links = null;
		if (linkCount > 0) {
			links = new LinkParams[linkCount];
		}
		for (int i = 0; i < linkCount; i++) {
			links[i] = new LinkParams();

			prop = fp.getProperty("link"+i+"_"+language,"");
			// The default "" means prop is never null here; an empty value leaves the link with
			// default fields.
			if (language.equals("cs")) {
				prop = Common.encodeStr(prop,"ISO8859_1","Cp1250");
			}
			
			if (prop != null && !prop.equals("")) {
				st = new StringTokenizer(prop,"|");
				j = 0;
				while (st.countTokens() > 0) {
					switch (j) {
						case 0:	links[i].setImage(st.nextToken());
								break;
						case 1:	links[i].setTitleExp(st.nextToken());
								break;
						case 2:	links[i].setOnClickExp(st.nextToken());
								break;
						case 3:	links[i].setRight(st.nextToken());
								break;
						// Extra fields are consumed and ignored; each pass must take a token or
						// countTokens never reaches zero.
						default: st.nextToken();
					}
					j++;
				}
			}
		}
		
		sqlWhereExp = new MessageFormatE[parCount];
		sqlParams = new SqlWhereParams[parCount];
		sqlGroupBy = fp.getProperty("sqlGroupBy",null);
		sqlHaving = fp.getProperty("sqlHaving",null);
		sqlOrderBy = fp.getProperty("sqlOrderBy",null);
		for (int i = 0; i < parCount; i++) {
			// A missing sqlWhere<i> gives an empty expression, which adds nothing to the SQL.
			sqlWhereExp[i] = new MessageFormatE(fp.getProperty("sqlWhere"+i,""));
			sqlParams[i] =  new SqlWhereParams();
			prop = fp.getProperty("sqlParam"+i,"");			
			if (prop != null && !prop.equals("")) {
				st = new StringTokenizer(prop,"|");
				j = 0;
				while (st.countTokens() > 0) {
					switch (j) {
						case 0:	sqlParams[i].setName(st.nextToken());
								break;
						case 1:	sqlParams[i].setChangeable(st.nextToken().equals("yes"));
								break;
						case 2:	sqlParams[i].setSearchable(st.nextToken().equals("yes"));
								break;
						// A non-numeric size throws NumberFormatException out of loadFromString.
						case 3:	sqlParams[i].setSize(Integer.parseInt(st.nextToken()));
								break;
						case 4:	sqlParams[i].setSend(st.nextToken().equals("yes"));
								break;
						case 5:	sqlParams[i].setDate(st.nextToken().equals("yes"));
								break;
						case 6:	sqlParams[i].setSearchParams(st.nextToken());
								break;
						default: st.nextToken();
					}
					j++;
				}
			}
		}
	}
	/**
	 * If any sqlWherePar<i> is present, returns request values with "" for the absent ones;
	 * otherwise returns saDefault itself. Example: length 3 with only sqlWherePar1="x" gives {"",
	 * "x", ""}.
	 */
	public static String[] getSqlWherePar(HttpServletRequest request, String[] saDefault) {
		Vector vReturnArgs = new Vector();
		String[] saReturnArgs = new String[saDefault.length];
		boolean bIsParam = false;		
		for (int i = 0; i < saDefault.length; i++) {
			String sSqlParName = "sqlWherePar"+i;
			if (Common.getDefParameter(request,sSqlParName,null,"string",40) != null) {
				vReturnArgs.addElement(Common.getDefParameter(request,sSqlParName,"","string",40));
				bIsParam = true;
			}
			else {
				vReturnArgs.addElement("");
			}
		}
		if (bIsParam) {
			vReturnArgs.copyInto(saReturnArgs);
		}
		else {
			saReturnArgs = saDefault;
		}
		return saReturnArgs;
	}	
	
	public static String generateSearchForm(HttpServletRequest request, String message, String whereParToShow) {
		String form= "";
		// Posts back to the current URL, so the new search reruns the same page.
		form += "<FORM NAME='searchForm' ACTION='"+request.getRequestURL().toString()+"' TARGET='_self' method=POST>";
		// The value attribute is single-quoted, so single quotes are escaped as &#39;.
		form += message+" <INPUT name='"+whereParToShow+"' value='"+Common.replace("'", "&#39;", Common.getDefParameter(request,whereParToShow,""))+"' type='text' size=20>";
		form += "<script>document.searchForm."+whereParToShow+".focus();document.searchForm."+whereParToShow+".select();</script>";
		form += "<BUTTON TYPE=BUTTON onClick='document.searchForm.submit()'><IMG STYLE='vertical-align: middle;' ALT='Go !' SRC='/isis/images/imgSearch.gif'></BUTTON>";
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) {
			String param = (String)myParameters.nextElement();
			// All other parameters are kept as hidden fields except sortColumn, password and
			// idUser, so the resubmitted request carries no sortColumn.
			if (!param.equals(whereParToShow) && !param.equals("sortColumn") && !param.equals("password") && !param.equals("idUser")) {
				form += "     <input type=\"hidden\" name=\""+Common.toAttribute(param)+"\" value=\""+Common.toAttribute(Common.getDefParameter(request,param,"","string",40))+"\">";
			}
		}
		form += "</FORM>";
		return form;
	}	
	
	public static String generateSearchForm(HttpServletRequest request) {
		String form= "";
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) {
			String param = (String)myParameters.nextElement();
			// Omits every sqlWherePar* parameter along with password, idUser and excel, so the
			// page's own search inputs can supply new values.
			if (!param.startsWith("sqlWherePar") && !param.equals("password") && !param.equals("idUser") && !param.equals("excel")) {
				form += "     <input type=\"hidden\" name=\""+Common.toAttribute(param)+"\" value=\""+Common.toAttribute(Common.getDefParameter(request,param,"","string",40))+"\">";
			}
		}
		return form;
	}	
	
	public static String getSqlOrderByPar(HttpServletRequest request,ReportParams rp) {
		String sOrderBy;
		if (Common.getDefParameter(request,"sortColumn",null,"string",40)!= null) {
			StringBuffer sbBuffer = new StringBuffer(Common.getDefParameter(request,"sortColumn","","string",40));
			// "-2" picks column 2's sqlName with " DESC"; without the sortColumn parameter the
			// result is "".
			if (sbBuffer.charAt(0) == '-') {
				sbBuffer.deleteCharAt(0);
				sOrderBy = rp.columnDefs[Integer.parseInt(sbBuffer.toString())].getSqlName()+ " DESC";
			}
			else {
				sOrderBy = rp.columnDefs[Integer.parseInt(Common.getDefParameter(request,"sortColumn","","string",40))].getSqlName();
			}
		}
		else {
				sOrderBy = "";
		}
		return sOrderBy;
	}
	public String getSqlOrderByPar(HttpServletRequest request,String defaultColumn) {
		// Reads the parameter sortColumn1.
		return getSqlOrderByPar(request, 1, defaultColumn);
	}
	public String getSqlOrderByPar(HttpServletRequest request,int toInclude, String defaultColumn) {
		String sOrderBy = ""; 
		// Reads sortColumn<toInclude>, using defaultColumn when the parameter is absent.
		String sortColumn = Common.getDefParameter(request,"sortColumn"+toInclude,defaultColumn);
		if (sortColumn != null && !sortColumn.equals("")) {
			int sc = Integer.parseInt(sortColumn);
			int abssc = new BigDecimal(sc).abs().intValue();
			if (columnDefs[abssc].getSqlName() != null && !columnDefs[abssc].getSqlName().trim().equals("")) {
				String orderByClause = columnDefs[abssc].getSqlName();
				if (sc < 0) {
					// Example: "-2" with sqlName "a,b" gives "a DESC,b DESC"; a blank sqlName
					// gives "".
					if (orderByClause.indexOf(",") >= 0) {
						orderByClause = Common.replace(",", " DESC,", orderByClause);
					}
					orderByClause = orderByClause + " DESC";
				}
				sOrderBy = orderByClause;			
			}
		}
		return sOrderBy;
	}
	/**
	 * Builds definition text that loadFromString can read, from result-set metadata, giving each
	 * column a "_un" title "field.<name>" that initParams resolves through the resource bundle.
	 */
	public static String defaultParams(IsisResultSet irs, int parametersNb) {
		String reportParams = "";
		reportParams += "header_fr=\n";
		reportParams += "sortColumn=1\n";
		reportParams += "showTotalLine=no\n";
		reportParams += "fixBottom=no\n";
		reportParams += "showInfoLine=yes\n";
		reportParams += "reportType=1\n";
		// Uses <=, so parametersNb+1 empty sqlParam keys are written; each is still counted in
		// parCount and left with default settings.
		for (int i=0; i <= parametersNb; i++) {
			reportParams += "sqlParam"+i+"=\n";
		}
		for (int i=1; i <= irs.getColumnCount(); i++) {
			if (irs.getColumnTypeName(i).equals("numeric")) {
				// Numeric columns get right alignment, a number format, negative-red "yes", then
				// "no" and "yes" in the group and calc positions.
				reportParams += "column"+i+"_un=field."+irs.getColumnName(i)+"|10%|right|###,###,###.##|yes|no|yes\n";
			}
			else {
				reportParams += "column"+i+"_un=field."+irs.getColumnName(i)+"|10%|left|\n";
			}
		}
		return reportParams;
	}	
	//Returns true if parameters exist or was set.
	public boolean checkParameters(HttpServletRequest request) {
		// Stops at the first sqlWherePar* parameter with a non-empty value; any other parameter
		// leaves the result false.
		boolean paramOk = false;
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) { 
			String param = (String)myParameters.nextElement();
			if (param.startsWith("sqlWherePar") && !Common.getDefParameter(request,param,"","string",40).equals("")) {
				paramOk = true;
				break;
			}
		}
		return paramOk;
	}
	public String[] getParameters(HttpServletRequest request) {
		String[] args = new String[parCount];
		for (int i = 0; i < parCount; i++) {
			String param = "sqlWherePar"+i;
			// sqlWherePar<i> wins; otherwise getCustomParameter supplies the value.
			args[i] = Common.getDefParameter(request,param,getCustomParameter(i, request));
		}
		return args;
	}
	private String getCustomParameter(int index, HttpServletRequest request) {
		String idx = "_" + String.valueOf(index);
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) { 
			String param = (String)myParameters.nextElement();
			// Takes the first parameter whose name ends in "_<index>"; enumeration order decides
			// which one when several match.
			if (param.endsWith(idx)) {
				return Common.getDefParameter(request,param,"");
			}
		}
		return "";
	}
	
	public String[] getParameters(HttpServletRequest request, String[] defaultArgs) {
		String[] args = new String[parCount];
		for (int i = 0; i < parCount; i++) {
			String param = "sqlWherePar"+i;
			args[i] = Common.getDefParameter(request,param,getCustomParameter(i, request, defaultArgs));
		}
		return args;
	}
	private String getCustomParameter(int index, HttpServletRequest request, String[] defaultArgs) {
		String arg = "";
		// An index beyond defaultArgs falls back to "".
		if (index < defaultArgs.length) {
			arg = defaultArgs[index];
		}
		String idx = "_" + String.valueOf(index);
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) { 
			String param = (String)myParameters.nextElement();
			if (param.endsWith(idx)) {
				return Common.getDefParameter(request,param,arg);
			}
		}
		return arg;
	}
	
	public String generateQueryString(HttpServletRequest request) {
		StringBuffer reportUrl = new StringBuffer("");
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) {
			String param = (String)myParameters.nextElement();
			// Only non-empty sqlWherePar* values are included, and each pair starts with '&', the
			// first one too.
			if (param.startsWith("sqlWherePar") && !Common.getDefParameter(request,param,"","string",40).equals("")) {
				reportUrl.append("&"+param+"="+Common.getDefParameter(request,param,"","string",40));
			}
		}
		return reportUrl.toString();
	}
	public String generateQueryString(String[] params) {
		StringBuffer reportUrl = new StringBuffer("");
		for (int i = 0; i< params.length; i++) {
			String param = "sqlWherePar"+i;
			// Positional: every index is written, null becoming empty, unlike the request version,
			// which skips empty values.
			reportUrl.append("&"+param+"="+(params[i]==null?"":params[i]));
		}
		return reportUrl.toString();
	}
	public static String generateHiddenFields(HttpServletRequest request) {
		String form= "";
		Enumeration myParameters = request.getParameterNames();
		while (myParameters.hasMoreElements()) {
			String param = (String)myParameters.nextElement();
			// Besides the exclusions in generateSearchForm(request), names containing '_' are
			// dropped, which leaves out the "_<index>" parameters that getCustomParameter reads.
			if (!param.startsWith("sqlWherePar") && !param.equals("password") && !param.equals("idUser") && !param.equals("excel") && param.indexOf("_") == -1) {
				form += "     <input type=\"hidden\" name=\""+Common.toAttribute(param)+"\" value=\""+Common.toAttribute(Common.getDefParameter(request,param,"","string",40))+"\">";
			}
		}
		return form;
	}	
}
