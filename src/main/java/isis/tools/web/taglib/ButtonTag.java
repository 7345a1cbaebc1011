/*
 * Renders a single HTML BUTTON element from the attributes given through the setters. The button
 * can carry an inline size style, a click handler, a disabled flag, a leading image and a text
 * label; any tag body is ignored.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class ButtonTag extends TagSupport {
	private String	name;
	private String	title;
	private String	image;
	private String	alt;
	private String	type;
	private boolean	disabled	= false;
	private String	onClick;
	private int width = 0;
	private int height = 0;

	public void setName(String name) { this.name = name; }
	public void setTitle(String title) { this.title = title; }
	public void setImage(String image) { this.image = image; }
	public void setAlt(String alt) { this.alt = alt; }
	public void setType(String type) { this.type = type; }
	public void setDisabled(boolean disabled) { this.disabled = disabled; }
	public void setOnClick(String onClick) { this.onClick = onClick; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }

	/**
	 * Writes the whole button in one call and returns SKIP_BODY, so content between the start and
	 * end tags never reaches the page.
	 */
	public int doStartTag() {
		try { writeButton(pageContext.getOut()); }
		catch (IOException ex) { }
		return SKIP_BODY;
	}

	public void writeButton(Writer out) throws IOException {
		out.write("<BUTTON TYPE="+type);
		if(name != null) out.write(" name=\""+name+"\"");
		// Zero or negative sizes count as unset. For example, width 80 and height 0 give
		// STYLE='width: 80px;', and with both unset the attribute is left out.
		if((width > 0) || (height > 0)) {
			out.write(" STYLE='");
			if(width > 0) out.write("width: "+width+"px;");
			if(height > 0) out.write(" height: "+height+"px;");
			out.write("'");
		}
		if(onClick != null) out.write(" onClick=\""+onClick+"\"");
		if(disabled) out.write(" disabled");
		out.write(">");
		// The image name is resolved under /isis/images/, and a null alt yields an empty ALT
		// attribute.
		if((image != null) && (! image.equals(""))) {
			out.write("<IMG STYLE='vertical-align: middle;' "+
				"ALT=\""+ ((alt != null) ? alt : "") +"\" "+
				"SRC=\"/isis/images/"+image+"\">"
			);
		}
		if((title != null) && (! title.equals("")))
			out.write(title);
		out.write("</BUTTON>\n");
	}
}
