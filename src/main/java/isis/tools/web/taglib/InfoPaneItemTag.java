/*
 * Renders one entry of an info pane, nested inside an enclosing pane tag and optionally inside
 * other items. doStartTag finds the nearest item and pane ancestors and derives the nesting depth;
 * for items with a sub-item ID it also derives the click handler. It then writes the entry and may
 * open a hidden DIV for nested entries, which doEndTag closes under the same conditions. Nothing
 * is written when there is no enclosing pane or the pane is not allowed to display.
 */
package isis.tools.web.taglib;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.tagext.TagSupport;

public class InfoPaneItemTag extends TagSupport {
	private String	image;
	private String	title;
	private String	hint = "";
	private String	onClick;
	private String	right;
	private String	subItemsID = "";

	private int		subItemLevel = 0;

	public InfoPaneItemTag() { }
	public InfoPaneItemTag(String image, String title) {
		setImage(image);
		setTitle(title);
	}

	public void setImage(String image) { this.image = image; }
	public void setTitle(String title) { this.title = title; }
	public void setHint(String hint) { this.hint = hint; }
	public void setOnClick(String onClick) { this.onClick = onClick; }
	public void setRight(String right) { this.right = right; }
	public void setSubItemsID(String subItemsID) { this.subItemsID = subItemsID; }

	public int doStartTag() {
		InfoPaneItemTag parentItem =
			(InfoPaneItemTag)findAncestorWithClass(this, InfoPaneItemTag.class);
		// Depth counts the enclosing items, so an item nested inside two items gets level 2.
		if(parentItem != null)	subItemLevel = parentItem.subItemLevel + 1;
		else					subItemLevel = 0;
 
		InfoPaneTag infoPane =
			(InfoPaneTag)findAncestorWithClass(this, InfoPaneTag.class);

		// A sub-item ID replaces any onClick attribute with a toggle for that DIV. Without an
		// enclosing pane, the pane index falls back to 0.
		if(! subItemsID.equals("")) {
			int idx = (infoPane == null)?0:infoPane.getIdx();
			onClick =
				"infoPane_updateDIV(div"+ idx +",'"+ subItemsID +"');";
		}
		try { writeStartContent(pageContext.getOut(), infoPane); }
		catch (IOException ex) { }
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() {
		try {
			InfoPaneTag infoPane =
				(InfoPaneTag)findAncestorWithClass(this, InfoPaneTag.class);
			writeEndContent(pageContext.getOut(), infoPane);
		}
		catch (IOException ex) { }
		return EVAL_PAGE;
	}

	public void writeStartContent(Writer out, InfoPaneTag infoPane) throws IOException {
		if((infoPane != null) && (infoPane.isAllowedToDisplay())) {
			// title must be non-null whenever the pane displays, and the title "-" draws a
			// separator line instead of an entry.
			if(title.equals("-")) {
				out.write("<HR>\n");
			} else {
				out.write("<TABLE STYLE='position: static; margin-left: ");
				if((image != null) && (! image.equals(""))) {
					out.write(String.valueOf(subItemLevel * 10)+"px'>"+
						"<TR><TD VALIGN=TOP><IMG SRC='/isis/images/"+image+"'></TD>");
				} else out.write(String.valueOf(subItemLevel * 10 + 20)+"px'><TR><TD></TD>");
				out.write("<TD class=infoPaneText>");
				// The title becomes a link only when there is a non-empty handler and right is
				// null or empty.
				if(	(onClick != null) && (! onClick.equals("")) &&
					((right == null) || right.equals(""))) {
					out.write("<A class=iPane HREF='javascript:' onClick=\""+onClick+"\" title=\""+hint+"\">"+title+"</A>");
				} else
					out.write(title);
				out.write("</TD></TR></TABLE>\n");
			}
			if(! subItemsID.equals(""))
				out.write("<DIV ID='"+subItemsID+"' STYLE='display: none'>");
		}
	}

	public void writeEndContent(Writer out, InfoPaneTag infoPane) throws IOException {
		if(	(infoPane != null) && (infoPane.isAllowedToDisplay()) &&
			(! subItemsID.equals("")))
				out.write("</DIV>");
	}
}
