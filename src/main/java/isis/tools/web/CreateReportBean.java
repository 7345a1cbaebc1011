/*
 * Renders a result set as an HTML report table, written through a JspWriter, with sortable
 * headers, group heading rows, subtotals, a grand total line and per-row widgets. start stores the
 * writer, result set, parameters and arguments in fields and clears each column's group value. It
 * then calls writeHeader, which writes the whole table including rows and totals, and then
 * writeFooter. While reading rows, writeHeader calls finalizeGroups, which calls writeTotals to
 * print and reset the subtotals kept in rp.columnDefs. sortData can be run beforehand with rs and
 * rp set; it reorders rows inside each run of equal group values and stores the signed sort column
 * that writeHeader marks in the header.
 */
package isis.tools.web;

import isis.DefaultParameters;
import isis.common.BasicFuncs;
import isis.common.Common;
import isis.common.MessageFormatE;
import isis.tools.structuredefs.ReportParams;
import isis.tools.structuredefs.ResultSet;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class CreateReportBean implements Serializable {
	/**
	 * out and res are transient, so after deserialization they stay null until start assigns them
	 * again.
	 */
	private transient JspWriter  out ;
	private transient ResourceBundle res;
	private String    defaultDateFormat = DefaultParameters.getInstance().DEFAULT_DATEFORMAT;
	/**
	 * Used by formatValue for timestamp columns that have no format of their own.
	 */
	private String    userDateFormat    = defaultDateFormat;
	private ResultSet rs ;
	private ReportParams rp ;
	private int reportNumber = 0;
	/**
	 * Positional arguments substituted into titles, link and edit patterns by MessageFormatE,
	 * after square brackets have been turned into braces.
	 */
	private String[] args;
		/**
		 * Snapshot of every column's subtotals, indexed [column][group level], taken at the end of
		 * each data row; writeTotals uses it for computed totals.
		 */
		private String[][] stArgs;


	static public final int SORT_REPORT = 1;

	/**
	 * When nonzero, writeFooter adds a fixedHeader script call that passes height as the table's
	 * height option.
	 */
	public  int        isFixedHeader = 0;
	public  int        height        = 600;
/*
 * Retourne le groupe du rapport en fonction d'uns liste de groupe
 */
	private String getGroupValue(Vector<String> groupList) {
		StringBuffer key = new StringBuffer("");
		for (int i = 0 ; i < groupList.size() ; i++) {
			key.append(rs.getString(groupList.elementAt(i)));
		} // end for
		return key.toString();
	}
/*
 * Trie le rapport en fonction d'une colonne
 */
	public void sortData(int sortColumn) {
		// The sign carries the direction: a positive value shows the up arrow in the header, and a
		// negative value shows the down arrow.
		rp.sortColumn = sortColumn;

		// abs turns the signed sort column into a column index, so -3 and 3 both sort column 3.
		int columnIdx = new BigDecimal(rp.sortColumn).abs().intValue();
		String sortColumnName = rs.getColumnName(columnIdx);
		int start = 1;
		int end = 1;
		Vector<String> groupList = new Vector<>();
		String groupValue = "";
		Common.debug("Debut Tri : " + new Date());
		// Group columns are those whose definition has a group expression; columnDefs is indexed
		// from 1, like the result set columns.
		for (int i = 1 ; i <= rs.getColumnCount() ; i++) {
			if (rp.columnDefs[i].getGroupExp() != null)	groupList.add(rs.getColumnName(i));
		}
		// The cursor is placed on row 1 to read the first group key, so the loop's next() starts
		// comparing from row 2.
		rs.moveTo(1);
		groupValue = getGroupValue(groupList);
		while(rs.next()) {
			if (!getGroupValue(groupList).equals(groupValue)) {
				// A run is sorted only if it has at least two rows. For example, with start=1 and
				// the key changing at row 4, 4-1=3, so rows 1 to 3 are sorted with count 3. A
				// change at row 2 gives 1, and that single row is left alone.
				if (rs.getCurrentRow() - start > 1) {
					end = rs.getCurrentRow();
					rs.sort(sortColumnName, rp.sortColumn, start, (end-start));
					// Puts the cursor back on the first row of the new group after sorting, so the
					// scan goes on from there.
					rs.moveTo(end);
				} // end if
				start = rs.getCurrentRow();
				groupValue = getGroupValue(groupList);
			} // end if
		} // end while rs
		// Sorts the last run, counting the current row as its final row.
		if (rs.getCurrentRow() + 1 - start > 1) rs.sort(sortColumnName, rp.sortColumn, start, (rs.getCurrentRow()+1-start));
		Common.debug("Fin   Tri : " + new Date());
		// Rewinds before the first row so that writeHeader's while(rs.next()) starts at row 1.
		rs.moveTo(0);
	} // end sortData

	/**
	 * Writes the cells of one total row for columns colMin to colMax at group level column, where
	 * 0 means the grand total. Hidden columns (empty width) are skipped. Columns left of the group
	 * column get blank cells. At the group column, colspanCounter starts at 1 and grows over
	 * following columns that have no calc expression, so the "Total <group>" label spans them.
	 * Example: group column 2, with columns 3 and 4 having no calc expression and column 5 summed,
	 * gives a label with COLSPAN=3 before column 5's cell.
	 */
	private void writeTotals(int colMin, int colMax, int column, String[] prevColValues, boolean isEnd) throws IOException {

		String sValue;
		String aValue;
		String fb = "";
		if (rp.fixBottom) fb = "fb";
		int colspanCounter = -1;
		String tdcolspan = "";
		String tdStyle;
		sValue = "";
		int subTotalLevel = 0;
		for (int k = colMin ; k <= colMax; k++) {
			if ( ! rp.columnDefs[k].getWidth().equals("") ) {
				if (column > 0 && k < column) {
					out.println("    <TD class=TDGroupBlank>&nbsp;</TD>");
				} else
				if (column > 0 && k == column) {
					colspanCounter = 1;
				} else {
					// A summed column shows its subtotal at this level, formatted when a format
					// exists. An unsummed calc column gets the computeTotal! marker, which is
					// replaced below by a script.
					if (rp.columnDefs[k].getCalcExp()!= null) {
						if (rp.columnDefs[k].isSumed()) {
							if (rp.columnDefs[k].getFormat() != null) {
								DecimalFormat dfm = new DecimalFormat(rp.columnDefs[k].getFormat(), Common.getDecimalFormatSymbols());
								aValue = dfm.format(rp.columnDefs[k].getSubTotal(column));
							} else {
								aValue = String.valueOf(rp.columnDefs[k].getSubTotal(column));
							} // end if
						} else {
							aValue = "computeTotal!";
						} // end if
					} else {
						aValue = "&nbsp;";
						if (colspanCounter > -1) colspanCounter++;
					} // end if
					// Skips blank cells that the label span is absorbing. At column 0 the counter
					// never starts, so every shown column gets its own cell.
					if ((colspanCounter > -1 && aValue.equals("&nbsp;")) == false) {
						tdStyle = "width: "+rp.columnDefs[k].getWidth()+"; "+rp.columnDefs[k].getStyle(aValue,-1);
						if (colspanCounter > -1 && ! aValue.equals("&nbsp;")) {
							tdcolspan = "COLSPAN=\""+colspanCounter+"\"";
							if (rp.columnDefs[column].getGroupExp() != null) {
								// The label uses the previous row's values, because the group
								// break is detected on the first row of the next group.
								sValue = rp.columnDefs[column].getGroupExp().format(prevColValues).trim();
							} else {
								sValue = "";
							}
							out.println("    <TD class=groupTotal"+((k==colMin)?"Left":"Right")+fb+" "+tdcolspan+">Total "+sValue+"</TD>");
							// The span width is kept and becomes part of each following total
							// cell's id.
							subTotalLevel = colspanCounter;
							colspanCounter = -1;
							tdcolspan = "";
						}//end if
						// Builds the calc expression's arguments from each column's subtotal at
						// this level, taken from the stArgs snapshot once a row exists and
						// otherwise from the live subtotals. It then emits a jQuery script that
						// sets the text of the cell with the matching id.
						if (aValue.equals("computeTotal!")) {
							String[] aStArgs = new String[rp.columnDefs.length];
							  for (int kk = 1 ; kk < aStArgs.length; kk++)  aStArgs[kk] = (stArgs == null) ? String.valueOf(rp.columnDefs[kk].getSubTotal(column)) : stArgs[kk][column];
							aValue = "<SCRIPT>$('#groupCellTotal_"+(isEnd?rs.getCurrentRow():rs.getCurrentRow()-1)+"_"+k+"_"+subTotalLevel+"').text("+rp.columnDefs[k].getCalcExp().format(aStArgs)+");</SCRIPT>";
						} // end if
						// The row number in the id is the current row at the end of the data, and
						// the previous row otherwise, because a break is detected one row late.
						out.println("      <TD id='groupCellTotal_"+(isEnd?rs.getCurrentRow():rs.getCurrentRow()-1)+"_"+k+"_"+subTotalLevel+"' class=groupTotal"+((k==colMin)?"Left":"Right")+fb+" STYLE='"+tdStyle+"'>"+aValue+"</TD>");
					}//end if

				} // end if
			} // end if
		}
		// Resets the group value and subtotal at this level for the columns after the group
		// column, or for all columns when column is 0, so the next group starts at zero.
		for (int k = colMin ; k <= colMax; k++) {
			if (column <= 0 || k > column) {
				rp.columnDefs[k].setGroupValue("");
				rp.columnDefs[k].setSubTotal(column,0);
			} // end if
		}

	}

	/**
	 * Closes group levels from the innermost open one (groupLevel) out to colGroupLevel. For each
	 * level with a non-blank group pattern, when showSubTotalLine is set, it writes a total row,
	 * an empty spacer row and a freshly opened TR with blank cells left of colGroupLevel, so the
	 * caller keeps writing into an open row. With groupLevel 0 the loop does nothing.
	 */
	private void finalizeGroups(int groupLevel, int colGroupLevel, int colCount, int colMax, String[] prevColValues, boolean isEnd) throws IOException {

		for (int j = groupLevel ; j >= colGroupLevel; j--) {
			if (rp.columnDefs[j].getGroupExp() != null && ! rp.columnDefs[j].getGroupExp().toPattern().trim().equals("") && rp.showSubTotalLine) {
				writeTotals(colGroupLevel, colMax, j, prevColValues, isEnd);
				out.println("  </TR>");
				out.println("  <TR><TD COLSPAN="+colCount+"></TD></TR>");
				out.println("  <TR>");
				for (int k = 1 ; k < colGroupLevel; k++) {
					if ( ! rp.columnDefs[k].getWidth().equals("") ) {
						out.println("    <TD class=TDGroupBlank>&nbsp;</TD>");
					} // end if
				}
			}
		}
	}

	/**
	 * Numeric values with a format go through DecimalFormat. Timestamps are parsed by
	 * Timestamp.valueOf, which expects the JDBC yyyy-mm-dd hh:mm:ss form, and are printed with the
	 * column format or userDateFormat. Any exception, including a null type, leaves the value
	 * unchanged.
	 */
	private String formatValue(String value, String type, String format) {
		String retval = value;
		try {
			if ( type.equalsIgnoreCase("numeric") && format != null ) {
				DecimalFormat dfm = new DecimalFormat(format, Common.getDecimalFormatSymbols());
				retval = dfm.format(Double.parseDouble(value));
			}
			if ( type.equalsIgnoreCase("timestamp")) {
				SimpleDateFormat dfm = new SimpleDateFormat(format==null?userDateFormat:format);
				retval = dfm.format(Timestamp.valueOf(value));
			}
		} catch (Exception e) {}
		return retval;
	}

	/**
	 * Writes the wrapper DIV, optional title and header HTML, the table head, every data row with
	 * group headings, the totals and the info line; rs and rp must already be set.
	 */
	private void writeHeader() throws IOException {
		int i;
		String aCell; //il only conservs "clean" values
		String aValue; //the value may be HTML
		int colCount;
		String thTitle;
		int headerColSpan = 0;
		int headerColSpanCounter = 0;
		out.println("<DIV id='ReportDIV_"+reportNumber+"'>");
		if (rp.THeader !=null && !rp.THeader.equals("")) out.println("<H4>"+rp.THeader +"</H4>");
		out.println("<DIV style='margin: 0px;padding: 0px'>");
		if (rp.header != null         && !rp.header.equals("")) out.println(rp.header);
		out.println("</DIV>");
		out.println("<TABLE id='myReport_"+reportNumber+"' class='report' CELLSPACING=0>");

		// Calc. nb. columns
		colCount = rs.getColumnCount();
		if (rp.cbColumns != null) colCount++;
		if (rp.rbColumns != null) colCount++;
		for (i = 1 ; i <= rs.getColumnCount(); i++) {
			if (rp.columnDefs[i].getWidth().equals("")) colCount--;
		}
		out.println("<thead>");
		// Span mode first writes an empty row of TH cells that fixes the widths, then a row of
		// titles built from headerSpan entries of the form [colspan, title].
		if (rp.headerSpan != null) {
			out.println("<tr class='heads'>");
			for (i = 1 ; i <= rs.getColumnCount(); i++) {
				thTitle = rp.columnDefs[i].getTitle();
				// Brackets become braces so that titles can hold placeholders such as [0], filled
				// from args.
				thTitle = thTitle.replace('[','{');
				thTitle = thTitle.replace(']','}');
				thTitle = new MessageFormatE(thTitle).format(args);
				if (rp.columnDefs[i].getWidth().equals("")) continue;
				out.println("      <TH style='width:"+rp.columnDefs[i].getWidth()+"' "+">"+"</TH>");
			} // end for columns
			out.println("</tr>");
			out.println("<tr class='heads'>");
			for (i = 0 ; i < rp.headerSpan.length; i++) {
				thTitle = rp.headerSpan[i][1];
				thTitle = thTitle.replace('[','{');
				thTitle = thTitle.replace(']','}');
				thTitle = new MessageFormatE(thTitle).format(args);
				headerColSpan = Integer.parseInt(rp.headerSpan[i][0]);
				if (thTitle.equals("")) thTitle = "-";
				// Spans are clipped to the remaining columns; with colCount 5, spans of 3 and 4
				// become 3 and 2.
				if (headerColSpanCounter + headerColSpan > colCount) headerColSpan = colCount - headerColSpanCounter;
				headerColSpanCounter += headerColSpan;
				out.println("      <TH CLASS=right "+
				            ( (headerColSpan > 1) ? "COLSPAN=\""+headerColSpan+"\"" : "" )+
				            ">"+thTitle+"</TH>");
			} // end for headerSpan

			out.println("</tr>");
			// ----------- End of Span mode
			// ------------- Attributs Colonnes mode
		}// end if (rp.headerSpan != null)

		out.println("<tr class='heads'>");
        for (i = 1 ; i <= rs.getColumnCount(); i++) {
        	
        	// Titles prefixed with SAISIE_ / SAISI7_ become input fields
        	thTitle = rp.columnDefs[i].getTitle(); 
        	if(thTitle.startsWith("SAISIE_")){
        		// The id is whatever follows the seven-character prefix; SAISIE_ gives a field of
        		// size 3, SAISI7_ a field of size 7, and each change calls changeJour(id).
        		String id = thTitle.substring(7,thTitle.length());
        		thTitle = "<input type=text size=3 style=\"text-align: center\"  onChange=\"changeJour('"+id+"')\" id=\""+id+"\" name=\""+id+"\" value=''/> ";
        	}
        	if(thTitle.startsWith("SAISI7_")){
        		String id = thTitle.substring(7,thTitle.length());
        		thTitle = "<input type=text size=7 style=\"text-align: center\"  onChange=\"changeJour('"+id+"')\" id=\""+id+"\" name=\""+id+"\" value=''/> ";
        	}
        	
			thTitle = thTitle.replace('[','{');
			thTitle = thTitle.replace(']','}');
			thTitle = new MessageFormatE(thTitle).format(args);
        	// Columns with no SQL name, or with "no", get a plain header without sorting.
        	if (rp.columnDefs[i].getSqlName() == null || rp.columnDefs[i].getSqlName().equals("no") || rp.columnDefs[i].getWidth().equals(""))  {
        		if (rp.columnDefs[i].getWidth().equals("")) continue;
        		out.println("      <TH "+ ((rp.headerSpan != null) ? "" : "style='width:"+rp.columnDefs[i].getWidth()+"'") +
        		             " CLASS=right>"+thTitle+"</TH>");
        	} else {
        		// Clicking calls sortReport with the column index, or with the negated current
        		// sortColumn on the column already sorted, which flips its direction; with
        		// sortColumn=3, clicking column 3 sends -3 and clicking column 2 sends 2.
        		int abssc = new BigDecimal(rp.sortColumn).abs().intValue();
				int valsc = (i == abssc ? -rp.sortColumn : i);
				out.print("      <TH "+
                          ( (rp.headerSpan != null) ? "" : "style='width:"+rp.columnDefs[i].getWidth()+"'")+
					          " class="+(i == 1 ? "leftSort" : "rightSort") + "  title='" + Common.getResString(res, "SQLReport.sortByKey")+": "+thTitle+"'"+
					          " OnClick='sortReport("+reportNumber+","+valsc+");'>"+
					          thTitle );


				if (i == abssc)
				    out.print("<IMG SRC='/isis/images/"+(rp.sortColumn>0?"arrowu.gif":"arrowd.gif")+"'>");
				out.println("</TH>");
			}
		}// end for columns
		out.println("</tr>");
		out.println("</thead>\n<tbody>");
		//
		String[] colValues     = new String[rp.columnDefs.length];
		// prevColValues holds the previous row's values, which are used for group labels in totals
		// written after a break.
		String[] prevColValues = new String[rp.columnDefs.length];
		int rowCount = 0;
		int groupLevel = 0;
		while (rs.next()) { // START READING DATA ROWS ---------------------------
			rowCount++;
			// Alternates between the line0 and line1 classes on successive rows.
			int lineIdx = rowCount & 1; // rowCount modulo 2
			String tdLineStyle = "line" + lineIdx; // line1 or line0
			String rowColor = "";

			// Reading columns data record ------------
			for (i=1 ; i <= rs.getColumnCount(); i++) {
					aCell = BasicFuncs.rTrim(rs.getString(i));
					// Empty or null cells become &nbsp;, which later code tests for. A non-empty
					// column named rowColor (in any letter case) sets the background of every cell
					// in the row.
					if (aCell == null || aCell.equals("")) {
						aCell = "&nbsp;";
					} else {
						if (rs.getColumnName(i).equalsIgnoreCase("rowColor")) rowColor = "background-color: "+aCell+"; ";
					}
					prevColValues[i] = colValues[i];
					colValues[i]     = aCell ;
			} // for columns read loop

			// Output the table data row
			out.println("    <TR>");
			if (rp.cbColumns != null) {
				String cbName = "";
				for (i = 0 ; i < rp.cbColumns.length; i++) {
					// Joins the chosen columns' values, each followed by "|"; values A and B give
					// "A|B|".
					cbName += colValues[rp.cbColumns[i]] +"|";
				}
				out.println("      <TD class="+tdLineStyle+"Left STYLE='"+rowColor+"width:15px;'><INPUT TYPE=CHECKBOX NAME=\""+cbName+"\"></TD>");
			}

			if (rp.rbColumns != null) {
				String rbName = "";
				for (i = 0 ; i < rp.rbColumns.length; i++) {
					rbName += colValues[rp.rbColumns[i]] +"|";
				}
				out.println("      <TD class="+tdLineStyle+"Left STYLE='"+rowColor+"width:15px;'><INPUT TYPE=RADIO NAME=\"rbutton\" VALUE=\""+rbName+"\" \"></TD>");
			}


			for (i=1 ; i <= rs.getColumnCount(); i++) {
				String tdStyle = "";
				if (rp.columnDefs[i].getGroupExp() != null) {
					if (rp.columnDefs[i].getWidth().equals("")) continue ; // Colonne non affichée et le group aussi...
					// A non-empty group value opens a heading at this column. An empty one draws a
					// blank cell.
					String gValue = rp.columnDefs[i].getGroupValue(colValues);
					// Ecriture de la ligne de groupes
					if (! gValue.equals("")) {

						// Finalizes totals for higher or equal group levels
						finalizeGroups(groupLevel, i, colCount, rs.getColumnCount(), prevColValues, false);

						groupLevel = i;
						out.println("      <TD class=groupLeft COLSPAN="+String.valueOf(colCount - i + 1)+">"+gValue+"</TD>");
						out.println("    </TR>\n");
						out.println("    <TR>");
						// Reopens the row with blank cells under the group columns up to i, so
						// data cells line up to the right.
						for (int j = 1 ; j <= i; j++) {
							if ( ! rp.columnDefs[j].getWidth().equals("") ) {
								out.println("      <TD class=TDGroupBlank>&nbsp;</TD>");
							} // endif
						}//end for
					} else {
						out.println("      <TD class=TDGroupBlank>&nbsp;</TD>");
					} // end if
				} else {
					tdStyle += "width: "+rp.columnDefs[i].getWidth()+"; ";
					aValue = colValues[i] ;
					// aValue can be empty, but not null
					if (! aValue.equals("&nbsp;")) {
						// Non-blank values are formatted by SQL type, and the column style is then
						// chosen from the formatted value and the current group level.
						aValue = formatValue(aValue, rs.getColumnTypeName(i), rp.columnDefs[i].getFormat());
					}

					tdStyle += rp.columnDefs[i].getStyle(aValue, groupLevel);

					if ( ! rp.columnDefs[i].getWidth().equals("") ) {
						String onClick;
						if (rp.columnDefs[i].getEditName() == null) {
							// link management ----------------------------
							if (rp.columnDefs[i].getLinkOnClick() != null) {
								String linkTitle = "";
								if (rp.columnDefs[i].getLinkTitle() != null) {
									MessageFormatE linkTitleMFE = new MessageFormatE(rp.columnDefs[i].getLinkTitle());
									// If the link title pattern refers to row columns, it is
									// formatted with the row and then with args. A result
									// containing a dot is looked up in the resource bundle, except
									// for menu links. Otherwise the title is used literally.
									if (linkTitleMFE.getIndex(colValues) != -1) {
										String linkTitleMsg = linkTitleMFE.format(colValues);
										linkTitleMsg = linkTitleMsg.replace('[','{');
										linkTitleMsg = linkTitleMsg.replace(']','}');
										MessageFormatE linkTitleMFE2 = new MessageFormatE(linkTitleMsg);
										linkTitle = linkTitleMFE2.format(args);
										if (linkTitle.indexOf(".")!= -1 && ! rp.columnDefs[i].getLinkOnClick().toPattern().equals("menu")) {
										    linkTitle = Common.getResString(res, linkTitle);
										}
									} else {
										linkTitle = rp.columnDefs[i].getLinkTitle();
									}
								} // end if (rp.columnDefs[i].getLinkTitle() != null)
								// generate checkbox, radio, input, img or menu vs link
								if (rp.columnDefs[i].getLinkOnClick().toPattern().equals("checkbox")) {
									aValue =  "<input type=\"checkbox\" " +
									"style=\"margin:1;padding:1;font-size:1%;line-height:1%;float:left;border:1px;height: 10px\" "+
									  "id=\"cb"+reportNumber+"_"+rs.getCurrentRow() + "\" "+
									  "name=\"cb"+reportNumber+"_"+rs.getCurrentRow()  +"\" value=\""+ aValue+"\">"
									  + linkTitle+"</input>";
								} else
								if (rp.columnDefs[i].getLinkOnClick().toPattern().equals("radio")) {
									aValue =  "<input type=\"radio\" " +
									"style=\"margin:1;padding:1;font-size:1%;line-height:1%;float:left;border:1px;height: 10px\" "+
									  "id=\"radio"+reportNumber+"_"+i + "\" "+
									  "name=\"radio"+reportNumber+"_"+i + "\" value=\""+ aValue+"\">"
									  + linkTitle +"</input>";
								} else
								if (rp.columnDefs[i].getLinkOnClick().toPattern().equals("input")) {
									aValue =  "<input type=\"text\" style=\""+rp.columnDefs[i].getStyle(aValue, -1)+"\" "+
									 "id=\"input"+reportNumber+"_"+rs.getCurrentRow() +"\" "+
									  "name=\""+ linkTitle +"\" value=\""+ aValue+"\"/>";
								}else
								if (rp.columnDefs[i].getLinkOnClick().toPattern().equals("img")) {
									aValue = "<img src=\""+aValue+"\" alt=\""+linkTitle+"\" border=\"0\">";
								} else
								if (rp.columnDefs[i].getLinkOnClick().toPattern().equals("menu")) {
									// A menu hover passes showMenu the title with every column of
									// the current row appended as URL parameters.
									linkTitle = Common.replace("No resource: ","",linkTitle);
                                    linkTitle=serialize(linkTitle);
                                    aValue = "<img src=\"/isis/images/liste.gif\" border=\"0\" " +
                                               "onmouseover='showMenu(this,\""+linkTitle+"\")'>";
								} else {
									String onClickMsg = rp.columnDefs[i].getLinkOnClick().format(colValues);
									onClickMsg = onClickMsg.replace('[','{');
									onClickMsg = onClickMsg.replace(']','}');
									MessageFormatE onClickMFE = new MessageFormatE(onClickMsg);
									onClick = onClickMFE.format(args);
									aValue = "<A class=iPane HREF=\"javascript:\" onclick=\""+onClick+"\" TITLE=\""+linkTitle+"\">"+aValue+"</A>";
								}
							} // end if (rp.columnDefs[i].getLinkOnClick() != null)
							// ------------------------------------------

							if (DefaultParameters.getInstance().ENCODING.toUpperCase().startsWith("UTF")) aValue = convert(aValue);
							
							out.println(
								"      <TD id='cell"+rs.getCurrentRow()+"_"+i+"' class="+tdLineStyle+((i == 1)?"Left":"Right")+
								" STYLE='"+rowColor+ tdStyle+"'>"+aValue+"</TD>");
						} else {
								// Editable columns build the INPUT's id and name from the edit
								// pattern, formatted with the row and then with args, and prefill
								// the input with the value.
								String onClickMsg = rp.columnDefs[i].getEditName().format(colValues);
								onClickMsg = onClickMsg.replace('[','{');
								onClickMsg = onClickMsg.replace(']','}');
								MessageFormatE onClickMFE = new MessageFormatE(onClickMsg);
								onClick = onClickMFE.format(args);
								aValue = "<INPUT STYLE='"+rp.columnDefs[i].getStyle(aValue, -1)+"' id='"+onClick+"' NAME='"+onClick+"' VALUE='"+aValue+"'>";

							    out.println(
									"      <TD id='cell"+rs.getCurrentRow()+"_"+i+"' class="+tdLineStyle+((i == 1) ? "Left" : "Right")+" STYLE='"+rowColor+tdStyle+"'>"+
									  aValue+
									"</TD>");

						} // end if rp.columnDefs[i].getEditName()
					} // end if Width==""
				} // end if group column
			} // end for columns
			out.println("    </TR>\n");

			// Row 0 of the snapshot stays null because columns are counted from 1.
			stArgs = new String[rp.columnDefs.length][rp.columnDefs.length];
			  for (int kk = 1 ; kk < stArgs.length; kk++) {
				  for (int kl = 0 ; kl < stArgs.length; kl++) {
					  stArgs[kk][kl] = String.valueOf(rp.columnDefs[kk].getSubTotal(kl));
				  }
			  }
		} // End of while rs.next()
		// ------------------------------------------- TOTALS / SUBTOTALS -------------------
		if (groupLevel > 0)
			finalizeGroups(groupLevel, 1, colCount, rs.getColumnCount(), colValues, true);
		// The grand total row has blank cells for the checkbox and radio columns and calls
		// writeTotals at level 0.
		if (rp.showTotalLine) {
			out.println(" <TR>");
			if (rp.cbColumns != null) {
				out.println("      <TD class=groupTotalLeft></TD>");
			}
			if (rp.rbColumns != null) {
				out.println("      <TD class=groupTotalLeft></TD>");
			}
			writeTotals(1, rs.getColumnCount(), 0, prevColValues, true);
			out.println(" </TR>\n");
		} //end if totalline
		out.println("</tbody></TABLE>");

		// Shows an Excel export icon that opens a popup with this table's id, followed by the row
		// count.
		if ( rp.showInfoLine ) {
			out.println("<TABLE WIDTH=100% class='noPrint'> <TR>"+
						    "</TD><TD COLSPAN="+colCount+" class=groupLeft STYLE='text-align: right;'>"+
						    "<img src='/isis/images/imgMSExcel.gif' onclick=\"openPopup('/isis/tools/popupReportToExcel.jsp?"+
						    "reportId=myReport_"+reportNumber+"','Excel', $(window).width() * 0.6 , $(window).height() * 0.6 )\">"+
						    Common.getResString(res, "SQLReport.rowCount") +" "+rowCount+
							"&nbsp;"+
	                        "</TD></TR></TABLE>\n");
		} //end if
	} // end writeHeader


		/**
		 * Keeps printable ASCII from space to tilde and writes every other character as a
		 * lowercase hex reference; é (U+00E9) gives &#xe9; and a newline gives &#xa;.
		 */
		public static String convert(String str)
	  {
	    StringBuffer ostr = new StringBuffer();

	    for (int i = 0; i < str.length(); i++) {
	      char ch = str.charAt(i);
	      if ((ch >= ' ') && (ch <= '~')) {
	        ostr.append(ch);
	      }
	      else {
	        ostr.append("&#x");
	        String hex = Integer.toHexString(str.charAt(i) & 0xFFFF);
	        ostr.append(hex.toLowerCase());
	        ostr.append(";");
	      }
	    }

	    return new String(ostr);
	  }
	/**
	 * Closes the report DIV that writeHeader opened.
	 */
	private void writeFooter() throws IOException {
		out.println("</DIV>");
		if ( isFixedHeader != 0) {
			out.println("<script>$(\"#myReport_"+reportNumber+"\").fixedHeader({width:'auto', height:"+ height+"});</script>");
		}
	} // end writeFooter

    /**
     * Appends every column of the current row as name=encoded value, after "?" or "&" depending on
     * whether the link already has a query, and trims the trailing "&"; "m.jsp" with ID=5 and N=a
     * gives "m.jsp?ID=5&N=a".
     */
    private String serialize(String link) {
        StringBuffer sb = new StringBuffer(link);
        String encodedValue;
        if (link.indexOf("?") == -1) {
             sb.append("?");
        } else {
             sb.append("&");
        }

        for(int i = 1;i<=rs.getColumnCount();i++) {
             encodedValue = Common.encodeUrlValue(rs.getString(i),DefaultParameters.getInstance().ENCODING);
             sb.append(rs.getColumnName(i)+"="+encodedValue);
             sb.append("&");
        }
        return sb.toString().substring(0,sb.length()-1);
    }

	public void start(JspWriter out, ResultSet rs, ReportParams rp, int reportNumber) {
		// An empty argument array gives parCount 0.
		start(out, rs, rp, reportNumber, new String[0]);
	}
	/**
	 * Sets parCount, loads the bundle for rp.language and clears group values so the first row
	 * opens fresh headings. Exceptions are printed and not rethrown, so HTML written before a
	 * failure stays in out.
	 */
	public void start(JspWriter out, ResultSet rs, ReportParams rp, int reportNumber, String[] args) {
		rp.parCount = args.length;
		res = Common.getResourceBundle(rp.language);
		this.rs = rs;
		this.args = args;
		this.rp  = rp;
        this.out = out;
        this.reportNumber = reportNumber;
        for (int k = 1 ; k < rp.columnDefs.length; k++) rp.columnDefs[k].setGroupValue("");
        try {
        	writeHeader() ;
        	writeFooter() ;
       } catch (Exception e) { e.printStackTrace(); System.out.println(e.toString()); }
	} // end of start


	public int getReportNumber() {
		return reportNumber;
	} // end getReportNumber

	public void setReportNumber(int reportNumber) {
		this.reportNumber = reportNumber;
	} // end setReportNumber


	public ReportParams getRp() {
		return rp;
	} // end getRp

	public void setRp(ReportParams rp) {
		this.rp = rp;
	} // end setRp


	public ResultSet getRs() {
		return rs;
	} // end getRs

	/**
	 * sortData reads rs and rp from these fields, so both must be set before calling it when start
	 * has not run.
	 */
	public void setRs(ResultSet rs) {
		this.rs = rs;
	} // end setRs


} // end class
