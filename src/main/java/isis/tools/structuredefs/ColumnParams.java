/*
 * Holds one report column's display settings and sums its values into per-group subtotals while
 * rows are rendered. Several setters turn blank, "0" or "no" input into an empty string or null,
 * so readers can test for null. getStyle parses each cell, adds it to every subtotal slot from the
 * given group level down to 0, and chooses a red style for negatives. getGroupValue formats the
 * group expression over a row and reports only changes, so each cell should pass through these
 * methods once and in row order.
 */
package isis.tools.structuredefs;

import isis.common.Common;
import isis.common.MessageFormatE;

import java.io.Serializable;

public class ColumnParams implements Serializable {
	private String title = "";
	/**
	 * empty if null or "0"
	 */
	private String width = "";
	/**
	 * = "text-align:"
	 */
	private String align;
	private String format;
	private String linkTitle;

	private boolean sumed;
	/**
	 * if rs, field of the result set
	 */
	private String sqlName;
	/**
	 * when field name is different from msgparam name
	 */
	private String imgValue;
	private String image[];
	private String fontColor="color: #000000; ";
	/**
	 * True if show negative value in red color
	 */
	private boolean negativeRed;

	private MessageFormatE linkOnClick;
	private MessageFormatE groupExp;
	private MessageFormatE calcExp;
	/**
	 * if sqleditable, editName = table.field or aliasField
	 */
	private MessageFormatE editName;
	private String prevGroupValue;
	private String groupValue;
	private double subTotal[];
/* ============================================================================
 * CONSTRUCTEUR
 */
//=============================================================================
	/**
	 * Constructeur
	 */
	public ColumnParams(int maxGroupLevels) {
		align = "text-align: left; ";
		groupValue = "???";
		// One subtotal slot per group level, so group indexes given to getStyle, getSubTotal and
		// setSubTotal must stay below maxGroupLevels.
		this.subTotal = new double[maxGroupLevels];
		// Only two image slots exist, so getImage and setImage accept index 0 or 1.
		this.image = new String[2];
	}

/* ============================================================================
 * FONCTIONS GET
 */
//=============================================================================
	public String getWidth() {
		return this.width;
	}

	/**
	 * The value is parsed with Common.parseNumeric when a format is set, else with
	 * Float.parseFloat. Any exception is swallowed, so a non-numeric cell adds nothing and gets
	 * the default style. Example: sumed, group 2, value "5" adds 5 to subTotal[2], [1] and [0];
	 * group -1 skips summing.
	 */
	public String getStyle(String value, int group) {
		try {
			if (negativeRed || (sumed && group!=-1)) {
				float val = 0;
				if (getFormat() != null)
					val = Common.parseNumeric(value, getFormat());
				else
					val = Float.parseFloat(value);
				if (sumed && group!=-1)
					for (int g = group; g >= 0; g--)
						subTotal[g] +=val;
				if (negativeRed && val<0)
					return "color: #AA0000; "+align;
			}
		} catch (Exception ex) {}
		// Default style joins the font colour with the alignment, which starts as "text-align:
		// left; ".
		return fontColor+align;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * If not null, value not stored in rs (calc expression of fields)
	 */
	public MessageFormatE getCalcExp() {
		return this.calcExp;
	}

	public boolean isSumed() {
		return sumed;
	}

	public void setSumed(boolean sumed) {
		this.sumed = sumed;
	}

	/**
	 * If not null, cell with edit box and expression of link when clicked
	 */
	public MessageFormatE getLinkOnClick() {
		return this.linkOnClick;
	}

	public void setLinkOnClick(String linkOnClick) {
		// Blank or whitespace-only input leaves no link; other text becomes a MessageFormatE.
		if (linkOnClick!=null && !linkOnClick.trim().equals(""))
			this.linkOnClick = new MessageFormatE(linkOnClick);
		else
			this.linkOnClick = null;
	}

	public MessageFormatE getEditName() {
		return editName;
	}

	public void setEditName(String editName) {
		if (editName!=null && !editName.trim().equals(""))
			this.editName = new MessageFormatE(editName);
		else
			this.editName = null;
	}

	public String getLinkTitle() {
		return this.linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		// A blank or whitespace-only name is stored as null.
		if (sqlName.trim().equals(""))
			this.sqlName = null;
		else
			this.sqlName = sqlName;
	}

	public String getImage(int idx) {
		return this.image[idx];
	}

	public void setImage(int idx, String image) {
		this.image[idx] = image;
	}

	public String getImgValue() {
		return this.imgValue;
	}

	public void setImgValue(String imgValue) {
		this.imgValue = imgValue;
	}

	/**
	 * Returns the new value only when it differs, ignoring case, from the last one, and keeps the
	 * old value in prevGroupValue. Example: groupValue starts as "???", so a first row giving "A"
	 * returns "A"; a next row giving "a" returns "".
	 */
	public String getGroupValue(String[] strings) {
		if (groupExp!=null) {
			String val = groupExp.format(strings).trim();
			if (!val.equalsIgnoreCase(this.groupValue)) {
				this.prevGroupValue = this.groupValue;
				this.groupValue = val;
				return val;
			}
		}
		return "";
	}

	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}

	public MessageFormatE getGroupExp() {
		return groupExp;
	}

	public double getSubTotal(int groupIdx) {
		return subTotal[groupIdx];
	}

	public void setSubTotal(int groupIdx, double subTotal) {
		this.subTotal[groupIdx] = subTotal;
	}

/* ============================================================================
 * FONCTIONS SET
 */
//=============================================================================
	public void setWidth(String width) {
		// Both null and "0" mean no width, stored as an empty string.
		if (width==null || (width!=null && width.equals("0")))
			this.width = "";
		else
			this.width = width;
		}

	/**
	 * Wraps the value as a CSS declaration, e.g. "right" gives "text-align: right; ".
	 */
	public void setAlign(String align) {
		this.align = "text-align: "+align+"; ";
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public void setNegativeRed(boolean negativeRed) {
		this.negativeRed = negativeRed;
	}

	public void setFormat(String format) {
		// A null format makes getStyle fall back to Float.parseFloat.
		if (format==null || format.equals("no") || format.trim().equals(""))
			this.format = null;
		else
			this.format = format;
	}

	public void setGroupExp(MessageFormatE groupExp) {
		if (groupExp==null || groupExp.equals("no"))
			this.groupExp = null;
		else
			this.groupExp = groupExp;
	}

	public void setGroupExp(String groupExp) {
		if (groupExp==null || groupExp.equals("no"))
			this.groupExp = null;
		else
			this.groupExp = new MessageFormatE(groupExp);
	}

	public void setCalcExp(String calcExp) {
		if (calcExp==null || calcExp.equals("no"))
			this.calcExp = null;
		else {
			// sumed becomes true only when the expression is "yes", ignoring case; any other
			// expression sets it to false.
			setSumed(calcExp.equalsIgnoreCase("yes"));
			this.calcExp = new MessageFormatE(calcExp);
		}
	}
}
