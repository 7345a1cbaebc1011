/*
 * Wraps its body in a collapsible section. The start tag writes a title bar and opens a DIV with
 * ID div<idx>, the body is included, and the end tag closes that DIV. The title bar carries a
 * collapse image and, when scroll is set, a scroll image; their handlers call page script
 * functions using the same idx.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class InfoLineTag extends TagSupport {
	/**
	 * Ties the image names S<idx> and P<idx> to the DIV div<idx>, so the handlers find their
	 * section only through this shared value.
	 */
	private int		idx;
	private String	title;
	private String	display;
	private boolean	scroll;

	public InfoLineTag() { }
	public InfoLineTag(int idx, String title, String display) {
		setIdx(idx);
		setTitle(title);
		setDisplay(display);
	}
		
	public void setIdx(int idx) { this.idx = idx; }
	public void setTitle(String title) { this.title = title; }
	public void setDisplay(String display) { this.display = display; }
	public void setScroll(boolean scroll) { this.scroll = scroll; }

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
		out.write("<DIV class=TDInfo>\n");
		out.write("  <TABLE WIDTH=100% CELLPADDING=0 CELLSPACING=0>\n");
		out.write("    <TR><TD class=text>&nbsp;"+title+"</TD><TD ALIGN=RIGHT>");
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
			"onMouseMove=\"document.P"+idx+".src=divImages1[divs["+idx+"]];\" "+
			"onMouseOut=\"document.P"+idx+".src=divImages0[divs["+idx+"]];\" "+
			"onClick=\"infoPane_updateDIV(document,'div"+idx+"');\" "+
			"NAME='P"+idx+"' "+
			"SRC='/isis/images/downTitleOff.gif'"+
		"></TD></TR>\n");
		out.write("  </TABLE>\n");
		out.write("</DIV>\n");
		// display becomes the CSS display value of the section, so for example "none" starts it
		// collapsed.
		out.write("<DIV ID='div"+idx+"' STYLE='display: "+display+"; height: auto; overflow: auto;'>\n");
	}

	public void writeEndContent(Writer out) throws IOException {
		out.write("</DIV>\n");
	}
}
