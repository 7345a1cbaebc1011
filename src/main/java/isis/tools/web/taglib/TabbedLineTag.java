/*
 * Writes a collapsible section whose title bar is a row of tabs, then wraps the body in a DIV
 * div<idx> that doEndTag closes. Tabs come from two parallel arrays, labels and click handlers,
 * and tabIndex marks the active tab. The right side holds an optional scroll image and a collapse
 * image, wired to page script through idx in the same way as the info line tag.
 */
package isis.tools.web.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TabbedLineTag extends TagSupport {
	private int		idx;
	private String	display;

	/**
	 * tabOnClick is read at every index of tabs, so it must be at least as long, and both arrays
	 * must be set before the tag starts.
	 */
	private String[]	tabs;
	private String[]	tabOnClick;

	/**
	 * An index outside the tabs array leaves every tab passive.
	 */
	private int			tabIndex;

	private boolean		scroll;

	public void setIdx(int idx) { this.idx = idx; }
	public void setTabIndex(int tabIndex) { this.tabIndex = tabIndex; }
	public void setTabs(String[] tabs) { this.tabs = tabs; }
	public void setTabOnClick(String[] tabOnClick) { this.tabOnClick = tabOnClick; }
	public void setDisplay(String display) { this.display = display; }
	public void setScroll(boolean scroll) { this.scroll = scroll; }

	public int doStartTag() {
		try {
			JspWriter out = pageContext.getOut();

			out.println("<DIV class=TDInfo>");
			out.println("  <TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>");
			out.println("    <TR>");
		
			// Open Table to show tabs
			out.println("      <TD><TABLE STYLE=\"padding-left: 2px; padding-top: 2px;\" CELLPADDING=0 CELLSPACING=0>"+
			"<TR>");
			// Write tabs to page depending on tabIndex (active) and onClick method
			for(int i=0; i<tabs.length; i++) {
				if(i == tabIndex) out.print("<TD class=tabActive");
				else out.print("<TD class=tabPassive");
				// Only passive tabs with a non-empty handler become links, so the active tab stays
				// plain text even when it has a handler.
				if(	(tabOnClick[i] != null) &&
					(! tabOnClick[i].equals("")) && (i != tabIndex))
					out.println(">"+
						"<A class=iPane HREF=# onClick=\""+tabOnClick[i]+"\">"+
							tabs[i]+
						"</A></TD>");
				else out.println(">"+ tabs[i]+ "</TD>");
			}
			out.println("</TR></TABLE></TD>");
			// Some buttons, scroll-button and pane-collapse
			out.write("<TD ALIGN=RIGHT>");
			if(scroll) {
				out.write("<IMG "+
					"onMouseMove=\"document.S"+idx+".src='/isis/images/scrollTitleOn.gif';\" "+
					"onMouseOut=\"document.S"+idx+".src='/isis/images/scrollTitleOff.gif';\" "+
					"onClick=\"infoPane_scrollDIV(document,"+idx+");\" "+
					"NAME='S"+idx+"' "+
					"SRC='/isis/images/scrollTitleOff.gif'"+
				">"
				);
			}
			out.write("<IMG "+
				"NAME='P"+idx+"' "+
				"SRC='/isis/images/downTitleOff.gif' "+
				"onMouseMove=\"document.P"+idx+".src=divImages1[divs["+idx+"]];\" "+
				"onMouseOut=\"document.P"+idx+".src=divImages0[divs["+idx+"]];\" "+
				"onClick=\"infoPane_updateDIV(document,'div"+idx+"');\""+
			"></TD></TR>\n");
			out.write("  </TABLE>\n");
			out.write("</DIV>\n");
			// display is the initial CSS display value of the section, so for example "none"
			// starts it collapsed.
			out.write("<DIV ID='div"+idx+"' STYLE='display: "+display+"; height: auto; overflow: auto;'>\n");
			return EVAL_BODY_INCLUDE;
		} catch (IOException ex) { }
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() {
		try {
			JspWriter out = pageContext.getOut();
			out.write("</DIV>\n");
		} catch (IOException ex) { }
		return EVAL_PAGE;
	}
}
