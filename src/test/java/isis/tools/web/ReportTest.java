/*
 * Tests how ReportParams parses a key=value report definition, merges request or array parameters
 * into its header and SQL, and writes request state back as query strings, hidden fields and
 * search forms. CreateReportBean then renders a ResultSet as HTML with sort headers, group rows,
 * subtotals and special cell kinds. applyParameters must run before rendering so header and sql
 * hold the values. render() writes into a MockPageContext and returns the response body. stock()
 * supplies three rows in two depot groups.
 */
package isis.tools.web;

import static org.junit.jupiter.api.Assertions.*;

import isis.DatabaseSupport;
import isis.tools.structuredefs.ReportParams;
import isis.tools.structuredefs.ResultSet;

import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

class ReportTest {

    @BeforeAll
    static void schema() throws Exception {
        DatabaseSupport.schema();
    }

    /**
     * Column lines are pipe-separated, starting with title, width and alignment, then a number
     * format, flags and the sql name. sqlWhereN is added only when parameter N is non-empty, and
     * header segments are separated by ';'.
     */
    static final String DEFINITION = String.join("\n",
            "header_fr=Stock {0};du {1,date};depot {2}",
            "THeader_fr=Inventaire",
            "sortColumn=2",
            "showTotalLine=yes",
            "showInfoLine=yes",
            "column1_fr=Depot|10%|left|no|no|{1}|no|depot",
            "column2_fr=Article|30%|left|no|no|no|no|nom|showItem('{2}')|Voir {2}",
            "column3_fr=Qte|10%|right|#,##0.00|yes|no|yes|qte",
            "sql=SELECT depot, nom, qte FROM stock WHERE lang='gtLanguage'",
            "sqlWhere0=AND depot='{0}'",
            "sqlWhere1=AND day>='{1}'",
            "sqlParam0=depot|yes|yes|10|yes|no",
            "sqlParam1=day|yes|no|10|yes|yes",
            "sqlParam2=other",
            "sqlGroupBy=GROUP BY depot, nom",
            "sqlOrderBy=ORDER BY depot",
            "link0_fr=edit.gif|Modifier {0}|edit('{0}')|ADMIN");

    /**
     * Nord 12.5 and -2, then Sud 100. Moving to 0 lets the renderer's first next() read row 1.
     */
    static ResultSet stock() {
        ResultSet rs = new ResultSet();
        rs.setColumnNames("depot;nom;qte");
        rs.setColumnTypes("string;string;numeric");
        rs.addRow("Nord;pommes;12.5");
        rs.addRow("Nord;carottes;-2");
        rs.addRow("Sud;riz;100");
        rs.moveTo(0);
        return rs;
    }

    /**
     * Extra arguments replace bracketed placeholders in titles, so "Prix [0]" with "2026" becomes
     * "Prix 2026".
     */
    static String render(ReportParams rp, ResultSet rs, String... args) throws Exception {
        MockPageContext page = new MockPageContext();
        CreateReportBean report = new CreateReportBean();
        if (args.length == 0) report.start(page.getOut(), rs, rp, 1);
        else report.start(page.getOut(), rs, rp, 1, args);
        page.getOut().flush();
        return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
    }

    private static ReportParams definition() throws Exception {
        ReportParams rp = new ReportParams();
        rp.loadFromString(DEFINITION);
        return rp;
    }

    @Test
    void appliesParametersToTheReportDefinition() throws Exception {
        ReportParams rp = definition();
        // Three columns give colCount 4 because definitions are indexed from 1; sqlParam0 to
        // sqlParam2 give parCount 3.
        assertEquals(4, rp.colCount);
        assertEquals(3, rp.parCount);
        assertTrue(rp.showTotalLine && rp.showInfoLine && rp.showSubTotalLine && rp.allowEditParams);
        assertFalse(rp.fixBottom);
        assertEquals("Inventaire", rp.THeader);
        // {1,date} reformats 2026/12/17 as 17/12/2026. The header segments are joined without
        // spaces, and "depot {2}" disappears because parameter 2 is empty. gtLanguage becomes fr,
        // and sort column 2 appends nom after sqlOrderBy's depot.
        rp.applyParameters(new String[] {"Nord", "2026/12/17", ""});
        assertEquals("Stock Norddu 17/12/2026", rp.header);
        assertEquals("SELECT depot, nom, qte FROM stock WHERE lang='fr' AND depot='Nord'\n AND day>='2026/12/17'\n"
                + "GROUP BY depot, nom\nORDER BY depot,nom \n", rp.sql);
        assertEquals("Modifier Nord", rp.links[0].getTitle());
        assertEquals("edit('Nord')", rp.links[0].getOnClick());
        assertEquals("ADMIN", rp.links[0].getRight());
        assertEquals("Nord", rp.sqlParams[0].getValue());

        ReportParams descending = definition();
        descending.sortColumn = -3;
        descending.applyParameters(new String[] {"", "", ""});
        // With every parameter empty, no where lines are added and only "Stock " remains of the
        // header. Sort column -3 appends "qte DESC".
        assertEquals("Stock ", descending.header);
        assertEquals("SELECT depot, nom, qte FROM stock WHERE lang='fr'GROUP BY depot, nom\nORDER BY depot,qte DESC \n", descending.sql);

        ReportParams bare = new ReportParams("en");
        bare.loadFromString("column1_en=Code|10%\nsortColumn=1\nsqlParam0=code\nsql=SELECT code FROM t WHERE code='{0}'");
        bare.columnDefs[1].setSqlName("code");
        bare.applyParameters(new String[] {"A'1"});
        // With no sqlOrderBy, the ORDER BY comes from the sort column's sql name. The quote in the
        // value is URL-encoded as %27 instead of doubled.
        assertEquals("SELECT code FROM t WHERE code='A%271' ORDER BY code \n", bare.sql);

        ReportParams extra = new ReportParams();
        // Fields beyond the expected ones on link and parameter lines are ignored. The preemptive
        // timeout fails the test if parsing runs past five seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> extra.loadFromString("link0_fr=a.gif|T|go()|ADMIN|more\nsqlParam0=p|yes|yes|10|yes|no|s|more"));
        assertEquals("ADMIN", extra.links[0].getRight());
    }

    @Test
    void writesTheDefaultDefinitionOfAResultSet() throws Exception {
        // Each result column becomes a 10% column titled field.<name>. The numeric column is
        // right-aligned with a number format and summing flags, and one empty sqlParam line is
        // written per extra parameter slot.
        assertEquals("header_fr=\nsortColumn=1\nshowTotalLine=no\nfixBottom=no\nshowInfoLine=yes\nreportType=1\nsqlParam0=\nsqlParam1=\n"
                + "column1_un=field.depot|10%|left|\ncolumn2_un=field.nom|10%|left|\ncolumn3_un=field.qte|10%|right|###,###,###.##|yes|no|yes\n",
                ReportParams.defaultParams(new isis.tools.structuredefs.IsisResultSet(stock()), 1));
        ReportParams rp = new ReportParams();
        rp.loadFromString(ReportParams.defaultParams(new isis.tools.structuredefs.IsisResultSet(stock()), 0));
        assertEquals("No resource: field.nom", rp.columnDefs[2].getTitle());
        assertTrue(rp.columnDefs[3].isSumed());
    }

    @Test
    void readsTheReportParametersOfARequest() throws Exception {
        ReportParams rp = definition();
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/isis/stock.jsp");
        // Without report parameters, checkParameters is false and each parameter is "" or the
        // matching default; missing defaults are padded with "".
        assertFalse(rp.checkParameters(request));
        assertArrayEquals(new String[] {"", "", ""}, rp.getParameters(request));
        assertArrayEquals(new String[] {"d0", "d1", ""}, rp.getParameters(request, new String[] {"d0", "d1"}));
        String[] defaults = {"x", "y"};
        // With no sqlWherePar in the request, the caller's own defaults array comes back, not a
        // copy.
        assertSame(defaults, ReportParams.getSqlWherePar(request, defaults));

        // The markup around Nord is stripped. day_1 supplies parameter 1 by name plus index.
        // sortColumn -2 maps to "nom DESC", and sortColumn1 serves report 1 (3 gives qte). Report
        // 2 falls back to the given "-1", which gives depot DESC, or to "" when the fallback is
        // empty.
        request.addParameter("sqlWherePar0", "<b>Nord</b>");
        request.addParameter("day_1", "2026/12/01");
        request.addParameter("sortColumn", "-2");
        request.addParameter("sortColumn1", "3");
        request.addParameter("password", "secret");
        request.addParameter("menu", "stock \"Nord\"");
        assertTrue(rp.checkParameters(request));
        assertArrayEquals(new String[] {"Nord", "2026/12/01", ""}, rp.getParameters(request));
        assertArrayEquals(new String[] {"Nord", "2026/12/01", "d2"}, rp.getParameters(request, new String[] {"d0", "d1", "d2"}));
        assertArrayEquals(new String[] {"Nord", ""}, ReportParams.getSqlWherePar(request, defaults));
        assertEquals("nom DESC", ReportParams.getSqlOrderByPar(request, rp));
        assertEquals("qte", rp.getSqlOrderByPar(request, 1, ""));
        assertEquals("depot DESC", rp.getSqlOrderByPar(request, 2, "-1"));
        assertEquals("", rp.getSqlOrderByPar(request, 2, ""));
        assertEquals("depot", rp.getSqlOrderByPar(new MockHttpServletRequest(), "1"));
        assertEquals("", ReportParams.getSqlOrderByPar(new MockHttpServletRequest(), rp));

        // Only sqlWherePar values are written, and a null array entry becomes an empty value.
        assertEquals("&sqlWherePar0=Nord", rp.generateQueryString(request));
        assertEquals("&sqlWherePar0=a&sqlWherePar1=", rp.generateQueryString(new String[] {"a", null}));
        // Hidden fields copy the remaining request parameters, leaving out sqlWherePar0, day_1 and
        // password. Spaces and quotes in values are written as entities.
        String hidden = "     <input type=\"hidden\" name=\"menu\" value=\"stock&#x20;&quot;Nord&quot;\">";
        assertEquals("     <input type=\"hidden\" name=\"sortColumn\" value=\"-2\">     <input type=\"hidden\" name=\"sortColumn1\" value=\"3\">" + hidden,
                ReportParams.generateHiddenFields(request));
        // The plain search form keeps day_1 and the hidden fields but drops sqlWherePar0 and
        // password. The labelled form posts back to the request URL with the named field prefilled
        // and leaves out sortColumn too.
        String all = ReportParams.generateSearchForm(request);
        assertTrue(all.contains("name=\"day_1\"") && all.contains(hidden));
        assertFalse(all.contains("sqlWherePar0") || all.contains("password"));
        String form = ReportParams.generateSearchForm(request, "Chercher", "sqlWherePar0");
        assertTrue(form.startsWith("<FORM NAME='searchForm' ACTION='http://localhost/isis/stock.jsp' TARGET='_self' method=POST>"
                + "Chercher <INPUT name='sqlWherePar0' value='Nord' type='text' size=20>"));
        assertTrue(form.contains(hidden) && form.endsWith("</FORM>"));
        assertFalse(form.contains("name=\"sortColumn\"") || form.contains("password"));
    }

    @Test
    void rendersGroupsSubtotalsAndTotals() throws Exception {
        ReportParams rp = definition();
        rp.applyParameters(new String[] {"Nord", "2026/12/17", ""});
        // Column 2 is the current sort, so its header carries an arrow and a click toggles it to
        // -2. Rows are grouped on depot, and -2 is formatted -2.00 in the negative colour. The
        // Nord subtotal is 12.5 - 2 = 10.50, Sud is 100.00, the grand total is 110.50, and the
        // info line counts 3 rows.
        String html = render(rp, stock());
        assertTrue(html.startsWith("<DIV id='ReportDIV_1'>\n<H4>Inventaire</H4>\n<DIV style='margin: 0px;padding: 0px'>\nStock Norddu 17/12/2026\n</DIV>\n"));
        assertTrue(html.contains("<TH style='width:10%' class=leftSort  title='Trier par: Depot' OnClick='sortReport(1,1);'>Depot</TH>"));
        assertTrue(html.contains("OnClick='sortReport(1,-2);'>Article<IMG SRC='/isis/images/arrowu.gif'></TH>"));
        assertTrue(html.contains("<TD class=groupLeft COLSPAN=3>Nord</TD>"));
        assertTrue(html.contains("<TD id='cell1_2' class=line1Right STYLE='width: 30%; color: #000000; text-align: left; '>"
                + "<A class=iPane HREF=\"javascript:\" onclick=\"showItem('pommes')\" TITLE=\"Voir pommes\">pommes</A></TD>"));
        assertTrue(html.contains("<TD id='cell2_3' class=line0Right STYLE='width: 10%; color: #AA0000; text-align: right; '>-2.00</TD>"));
        assertTrue(html.contains("<TD class=groupTotalRight COLSPAN=\"2\">Total Nord</TD>\n"
                + "      <TD id='groupCellTotal_2_3_2' class=groupTotalRight STYLE='width: 10%; color: #000000; text-align: right; '>10.50</TD>"));
        assertTrue(html.contains("Total Sud</TD>\n      <TD id='groupCellTotal_3_3_2' class=groupTotalRight STYLE='width: 10%; color: #000000; text-align: right; '>100.00</TD>"));
        assertTrue(html.contains("<TD id='groupCellTotal_3_3_0' class=groupTotalRight STYLE='width: 10%; color: #000000; text-align: right; '>110.50</TD>"));
        assertTrue(html.contains(">Nombre de lignes : 3&nbsp;</TD>"));
        assertTrue(html.endsWith("</TABLE>\n\n</DIV>\n"));
        // Giving the summed column an edit name still renders the grand total cell.
        rp.columnDefs[3].setEditName("q{1}");
        assertTrue(render(rp, stock()).contains("_3_0' class=groupTotalRight STYLE='width: 10%; color: #000000; text-align: right; '>110.50</TD>"));

        rp.showInfoLine = false;
        rp.showTotalLine = false;
        rp.showSubTotalLine = false;
        html = render(rp, stock());
        // With the three flags off, no total, subtotal or info line is rendered.
        assertFalse(html.contains("Total") || html.contains("groupCellTotal") || html.contains("Nombre de lignes"));

        ReportParams calc = new ReportParams();
        calc.loadFromString("showTotalLine=yes\ncolumn1_fr=Qte|10%|right|no|no|no|yes|qte\ncolumn2_fr=Double|10%|right|no|no|no|{1}*2|qte2");
        ResultSet none = new ResultSet();
        none.setColumnNames("qte;qte2");
        none.setColumnTypes("numeric;numeric");
        // With no rows, the calculated column's total script evaluates {1}*2 with 0.0 in place of
        // {1}.
        html = render(calc, none);
        assertTrue(html.contains(".text(0.0*2);</SCRIPT>") && html.endsWith("</tbody></TABLE>\n</DIV>\n"));
    }

    @Test
    void rendersCellKindsEditInputsAndHeaderSpans() throws Exception {
        ReportParams rp = new ReportParams();
        rp.loadFromString(String.join("\n",
                "checkBoxOnColumns=1,2",
                "radioButtonOnColumns=1",
                "column1_fr=Code|0",
                "column2_fr=Choix|5%|left|no|no|no|no|no|checkbox|Prendre",
                "column3_fr=Un|5%|left|no|no|no|no|no|radio|Un",
                "column4_fr=Saisie|5%|left|no|no|no|no|no|input|qte{1}",
                "column5_fr=Image|5%|left|no|no|no|no|no|img|Photo",
                "column6_fr=Menu|5%|left|no|no|no|no|no|menu|/isis/menu.jsp",
                "column7_fr=Prix [0]|5%|right|0.0|no|no|no|prix|no|no|prix_{1}",
                "column8_fr=SAISIE_jour|5%|left"));
        // Each span is a column count and a title, with [0] replaced by the first argument and an
        // empty title shown as "-".
        rp.headerSpan = new String[][] {{"2", "Choix [0]"}, {"9", ""}};
        ResultSet rs = new ResultSet();
        rs.setColumnNames("code;choix;un;saisie;image;menu;prix;jour");
        rs.setColumnTypes("string;string;string;string;string;string;numeric;string");
        rs.addRow("A1;c;r;4;/isis/images/a.gif;m;3.25;lundi");
        rs.moveTo(0);
        // A width of 0 hides the code column, while its value still names the row checkbox and
        // radio. The "0.0" format turns 3.25 into 3.2 by half-even rounding, and the menu URL
        // lists every column=value URL-encoded.
        String html = render(rp, rs, "2026");
        assertTrue(html.contains("<TH CLASS=right COLSPAN=\"2\">Choix 2026</TH>"));
        assertTrue(html.contains("<TH CLASS=right COLSPAN=\"7\">-</TH>"));
        assertTrue(html.contains("<TH  class=rightSort  title='Trier par: Prix 2026' OnClick='sortReport(1,7);'>Prix 2026</TH>"));
        assertTrue(html.contains("<TH  CLASS=right>Choix</TH>"));
        assertTrue(html.contains("<input type=text size=3 style=\"text-align: center\"  onChange=\"changeJour('jour')\" id=\"jour\" name=\"jour\" value=''/> "));
        assertTrue(html.contains("<INPUT TYPE=CHECKBOX NAME=\"A1|c|\">"));
        assertTrue(html.contains("<INPUT TYPE=RADIO NAME=\"rbutton\" VALUE=\"A1|\" \">"));
        assertFalse(html.contains(">A1<"));
        assertTrue(html.contains("id=\"cb1_1\" name=\"cb1_1\" value=\"c\">Prendre</input>"));
        assertTrue(html.contains("id=\"radio1_3\" name=\"radio1_3\" value=\"r\">Un</input>"));
        assertTrue(html.contains("<input type=\"text\" style=\"color: #000000; text-align: left; \" id=\"input1_1\" name=\"qteA1\" value=\"4\"/>"));
        assertTrue(html.contains("<img src=\"/isis/images/a.gif\" alt=\"Photo\" border=\"0\">"));
        assertTrue(html.contains("onmouseover='showMenu(this,\"/isis/menu.jsp?code=A1&choix=c&un=r&saisie=4&image=%2Fisis%2Fimages%2Fa.gif&menu=m&prix=3.25&jour=lundi\")'>"));
        assertTrue(html.contains("<INPUT STYLE='color: #000000; text-align: right; ' id='prix_A1' NAME='prix_A1' VALUE='3.2'>"));
    }

    @Test
    void sortsTheDataInsideEachGroup() throws Exception {
        ReportParams rp = definition();
        ResultSet rs = stock();
        rs.addRow("Sud;ble;7");
        rs.moveTo(0);
        CreateReportBean report = new CreateReportBean();
        report.setRp(rp);
        report.setRs(rs);
        // sortData stores the column and sorts only inside each depot group. -3 orders by qte
        // descending (12.5 before -2, 100 before 7), and 2 orders by name ascending, while Nord
        // stays before Sud.
        report.sortData(-3);
        assertEquals(-3, rp.sortColumn);
        StringBuilder order = new StringBuilder();
        while (rs.next()) order.append(rs.getString("nom")).append(' ');
        assertEquals("pommes carottes riz ble ", order.toString());
        report.sortData(2);
        rs.moveTo(0);
        order.setLength(0);
        while (rs.next()) order.append(rs.getString("nom")).append(' ');
        assertEquals("carottes pommes ble riz ", order.toString());
    }
}
