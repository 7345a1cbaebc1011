/*
 * Writes a caption block when the allowDisplay mask permits it. The title appears twice in stacked
 * DIVs offset by one pixel, a dark copy under a light one.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class CaptionTag extends TagSupport {
	/**
	 * The default of 31 has the lowest bit set, so the caption shows unless the page passes a mask
	 * without that bit.
	 */
	private int allowDisplay = 31;
	private String title;

	public CaptionTag() { }
	public CaptionTag(String title) { setTitle(title); }
	public void setAllowDisplay(int allowDisplay) { this.allowDisplay = allowDisplay; }
	public void setTitle(String title) { this.title = title; }

	public int doStartTag() {
		try { writeCaption(pageContext.getOut()); }
		catch (IOException ex) { }
		return SKIP_BODY;
	}

	public void writeCaption(Writer out) throws IOException {
		// Bit 1 of allowDisplay enables the caption
		if((allowDisplay & 1) != 0) {
			out.write(
				"<DIV ID='caption' class=caption>\n"+
				"  <DIV class=captionText STYLE='left: 10px; top: 3px; color: #000000;'>"+ title +"</DIV>\n"+
				"  <DIV class=captionText STYLE='left:  9px; top: 2px; color: #DDDDDD;'>"+ title +"</DIV>\n"+
				"</DIV>\n"
			);
		}
	}
}
