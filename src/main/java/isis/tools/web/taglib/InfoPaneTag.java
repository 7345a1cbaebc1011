/*
 * Renders a collapsible pane: a title bar with a menu image and a collapse image, then a DIV
 * div<idx> that wraps the body and is closed by the end tag. Output happens only when allowDisplay
 * has bit value 2 set as well as the bit owned by idx. Nested item tags use the same check through
 * isAllowedToDisplay, so their output follows the pane's.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class InfoPaneTag extends TagSupport {
	private int		allowDisplay = 31;
	private int		idx;
	private String	title;
	private String	display;

	/**
	 * This stays 0, and the pane never displays, until setIdx runs.
	 */
	private int		idxBitwise;

	public InfoPaneTag() { }
	public InfoPaneTag(int idx, String title, String display) {
		setIdx(idx);
		setTitle(title);
		setDisplay(display);
	}
		
	public void setAllowDisplay(int allowDisplay) { this.allowDisplay = allowDisplay; }
	public int getIdx() { return idx; }
	public void setIdx(int idx) {
		this.idx = idx;
		// Each pane owns the bit 2^(idx+2) of allowDisplay
		idxBitwise = (int)Math.round(Math.pow(2, idx + 2));
	}
	public void setTitle(String title) { this.title = title; }
	public void setDisplay(String display) { this.display = display; }

	public boolean isAllowedToDisplay() {
		if(	((allowDisplay & 2) != 0) &&
			((allowDisplay & idxBitwise) != 0)) return true;
		return false;
	}

	public int doStartTag() {
		try { writeStartContent(pageContext.getOut()); }
		catch (IOException ex) { }
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() {
		try { writeEndContent(pageContext.getOut()); }
		catch (IOException ex) { }
		return EVAL_PAGE;
	}
	
	public void writeStartContent(Writer out) throws IOException {
		if(isAllowedToDisplay()) {
			out.write("  <DIV class=infoPaneTitle>\n");
			out.write("    <TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>\n");
			out.write("      <TR><TD class=infoPaneTitleText><IMG SRC='/isis/images/rl.gif' onClick='hideShowMenu();'>&nbsp;"+title+"...</TD><TD ALIGN=RIGHT>");
			out.write("<IMG "+
				"NAME=P"+idx+" "+
				"SRC='/isis/images/downPaneOff.gif' "+
				"onMouseMove=\"document.P"+idx+".src=divImages1[divs["+idx+"]];\" "+
				"onMouseOut=\"document.P"+idx+".src=divImages0[divs["+idx+"]];\" "+
				"onClick=\"infoPane_updateDIV(document,'div"+idx+"');\""+
			"></TD></TR>\n");
			out.write("    </TABLE>\n");
			out.write("  </DIV>\n");
			out.write("  <DIV ID=\"div"+idx+"\" class=infoPaneMain STYLE='display:"+display+"; height: auto;'>\n");
		}
	}

	public void writeEndContent(Writer out) throws IOException {
		if(isAllowedToDisplay()) {
			out.write("  </DIV>\n");
		}
	}
}
