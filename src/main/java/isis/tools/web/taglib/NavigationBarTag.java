/*
 * Wraps its body in an absolutely positioned DIV for the navigation bar. The start tag opens the
 * DIV and the end tag closes it, both only when allowDisplay permits.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class NavigationBarTag extends TagSupport {
	/**
	 * The default of 511 has bit value 2 set, so the bar shows unless a mask without that bit is
	 * given.
	 */
	private int allowDisplay = 511;

	public void setAllowDisplay(int allowDisplay) { this.allowDisplay = allowDisplay; }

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
		// Bit 2 of allowDisplay enables the navigation bar
		if((allowDisplay & 2) != 0) {
			out.write("<DIV ID='navigationBar' STYLE='position: absolute; left: 1px; top: 22px; height: auto; width: 170px'>\n");
		}
	}
	
	public void writeEndContent(Writer out) throws IOException {
		if((allowDisplay & 2) != 0)
			out.write("</DIV>\n");
	}
}
