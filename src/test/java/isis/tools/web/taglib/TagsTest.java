/*
 * Drives each tag class through the start and end calls of a mocked page and checks the HTML
 * written to the response. One page context is shared by all renders in a test, so the helper
 * remembers how much output it has already seen and returns only the new part. Nesting is
 * simulated by chaining parents. Display bitmasks and rights are exercised to show when tags write
 * nothing.
 */
package isis.tools.web.taglib;

import static org.junit.jupiter.api.Assertions.*;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

class TagsTest {

    private final MockPageContext page = new MockPageContext();
    /**
     * Length of the response already returned by earlier renders in the same test.
     */
    private int written = 0;

    /** Runs the tags as a JSP page nests them: each start in order, then each end in reverse. */
    private String render(TagSupport... tags) throws Exception {
        for (int i = 0; i < tags.length; i++) {
            tags[i].setPageContext(page);
            if (i > 0) tags[i].setParent(tags[i - 1]);
            // Button and caption tags must skip their body, and all others must include it.
            assertEquals(tags[i] instanceof ButtonTag || tags[i] instanceof CaptionTag ? Tag.SKIP_BODY : Tag.EVAL_BODY_INCLUDE,
                    tags[i].doStartTag());
        }
        for (int i = tags.length - 1; i >= 0; i--) {
            assertEquals(Tag.EVAL_PAGE, tags[i].doEndTag());
        }
        // The page writer buffers, so it is flushed before the response content is read.
        page.getOut().flush();
        String html = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
        // With 80 characters seen earlier and 200 now, characters 80 to 199 are returned.
        String added = html.substring(written);
        written = html.length();
        return added;
    }

    @Test
    void rendersAButton() throws Exception {
        ButtonTag button = new ButtonTag();
        button.setType("BUTTON");
        button.setName("save");
        button.setWidth(80);
        button.setOnClick("save()");
        button.setImage("imgOk.gif");
        button.setAlt("ok");
        button.setTitle("Save");
        assertEquals("<BUTTON TYPE=BUTTON name=\"save\" STYLE='width: 80px;' onClick=\"save()\">"
                + "<IMG STYLE='vertical-align: middle;' ALT=\"ok\" SRC=\"/isis/images/imgOk.gif\">Save</BUTTON>\n", render(button));

        ButtonTag plain = new ButtonTag();
        plain.setType("SUBMIT");
        plain.setHeight(20);
        plain.setDisabled(true);
        // An empty image name leaves out the IMG element, and a height without a width keeps the
        // leading space inside STYLE.
        plain.setImage("");
        assertEquals("<BUTTON TYPE=SUBMIT STYLE=' height: 20px;' disabled></BUTTON>\n", render(plain));
    }

    @Test
    void rendersACaptionUnlessBitOneIsCleared() throws Exception {
        String html = render(new CaptionTag("Stock"));
        assertTrue(html.startsWith("<DIV ID='caption' class=caption>"));
        // Splitting on the closing text and subtracting one counts its occurrences, so the caption
        // text must appear exactly twice.
        assertEquals(2, html.split(">Stock</DIV>", -1).length - 1);
        CaptionTag hidden = new CaptionTag("Stock");
        // 30 is 11110 in binary, so the lowest bit is clear and the caption writes nothing.
        hidden.setAllowDisplay(30);
        assertEquals("", render(hidden));
    }

    @Test
    void wrapsTheBodyOfAnInfoLineAndATabbedLine() throws Exception {
        InfoLineTag line = new InfoLineTag(4, "Details", "none");
        line.setScroll(true);
        String html = render(line);
        assertTrue(html.contains("&nbsp;Details</TD>"));
        assertTrue(html.contains("NAME='S4'"));
        assertTrue(html.endsWith("<DIV ID='div4' STYLE='display: none; height: auto; overflow: auto;'>\n</DIV>\n"));
        // Without setScroll, the same index gives no S4 anchor.
        assertFalse(render(new InfoLineTag(4, "Details", "block")).contains("NAME='S4'"));

        TabbedLineTag tabs = new TabbedLineTag();
        tabs.setIdx(2);
        tabs.setTabs(new String[] {"Stock", "Orders", "Notes"});
        // Tab 1 is active and written without a link, and Notes has an empty handler, so it also
        // gets no link.
        tabs.setTabOnClick(new String[] {"show(0)", "show(1)", ""});
        tabs.setTabIndex(1);
        tabs.setDisplay("block");
        html = render(tabs);
        assertTrue(html.contains("<TD class=tabPassive><A class=iPane HREF=# onClick=\"show(0)\">Stock</A></TD>"));
        assertTrue(html.contains("<TD class=tabActive>Orders</TD>"));
        assertTrue(html.contains("<TD class=tabPassive>Notes</TD>"));
        assertTrue(html.endsWith("<DIV ID='div2' STYLE='display: block; height: auto; overflow: auto;'>\n</DIV>\n"));
    }

    @Test
    void nestsItemsInAnInfoPaneOfANavigationBar() throws Exception {
        NavigationBarTag bar = new NavigationBarTag();
        InfoPaneTag pane = new InfoPaneTag(1, "Menu", "block");
        InfoPaneItemTag item = new InfoPaneItemTag("folder.gif", "Stock");
        item.setSubItemsID("sub1");
        // The rendered handler toggles sub1 within div1, which is named after pane index 1,
        // instead of using the handler set here.
        item.setOnClick("ignored()");
        InfoPaneItemTag child = new InfoPaneItemTag(null, "Entries");
        child.setOnClick("open('entries')");
        child.setHint("Open");
        // The child nests inside the item, so it is written inside the sub1 DIV with a 30px left
        // margin.
        String html = render(bar, pane, item, child);

        assertTrue(html.startsWith("<DIV ID='navigationBar'"));
        assertTrue(html.contains("&nbsp;Menu...</TD>"));
        assertTrue(html.contains("<DIV ID=\"div1\" class=infoPaneMain STYLE='display:block; height: auto;'>"));
        assertTrue(html.contains("margin-left: 0px'><TR><TD VALIGN=TOP><IMG SRC='/isis/images/folder.gif'></TD><TD class=infoPaneText>"
                + "<A class=iPane HREF='javascript:' onClick=\"infoPane_updateDIV(div1,'sub1');\" title=\"\">Stock</A>"));
        assertTrue(html.contains("<DIV ID='sub1' STYLE='display: none'><TABLE STYLE='position: static; margin-left: 30px'>"));
        assertTrue(html.contains("<A class=iPane HREF='javascript:' onClick=\"open('entries')\" title=\"Open\">Entries</A>"));
        assertTrue(html.endsWith("</TD></TR></TABLE>\n</DIV>  </DIV>\n</DIV>\n"));
    }

    @Test
    void displayBitsHideTheNavigationBarPanesAndItems() throws Exception {
        NavigationBarTag bar = new NavigationBarTag();
        // 509 is 111111101 in binary, which leaves only the bit of value 2 clear, and that hides
        // the whole bar.
        bar.setAllowDisplay(509);
        assertEquals("", render(bar));

        InfoPaneTag pane = new InfoPaneTag(1, "Menu", "block");
        // 6 leaves the lowest bit clear, which hides the pane and its nested item with it.
        pane.setAllowDisplay(2 | 4);
        InfoPaneItemTag item = new InfoPaneItemTag("x.gif", "Stock");
        item.setSubItemsID("sub2");
        assertEquals("", render(pane, item));

        InfoPaneTag unset = new InfoPaneTag();
        assertEquals("", render(unset));

        InfoPaneTag shown = new InfoPaneTag(0, "Menu", "block");
        // A label of a single dash renders a horizontal rule instead of an item.
        InfoPaneItemTag separator = new InfoPaneItemTag("", "-");
        InfoPaneItemTag denied = new InfoPaneItemTag("", "Admin");
        denied.setOnClick("admin()");
        denied.setRight("ADMIN");
        // The same pane is reused, and render sets its page context again before each run.
        String html = render(shown, separator);
        assertTrue(html.contains("<HR>\n"));
        html = render(shown, denied);
        // Because the item requires the ADMIN right, it is written as plain text without its
        // handler under the mock page.
        assertTrue(html.contains("<TD class=infoPaneText>Admin</TD>"));
    }
}
