// The library as a JSP page of the application calls it, against the database behind
// java:/MySqlDS (see README, "Example").
import isis.common.Common;
import isis.tools.structuredefs.ReportParams;
import isis.tools.structuredefs.ResultSet;
import isis.tools.web.DatabaseBean;
import isis.tools.web.DatabaseUpdate;

public class Example {

    public static void main(String[] args) throws Exception {
        // An in-memory result whose four column names are given as one semicolon-separated string;
        // each addRow gives the values in that same order.
        ResultSet depots = new ResultSet();
        depots.setColumnNames("id_depot;nom;id_company;actif");
        depots.addRow("1;Entrepot Nord;BAT;1");
        depots.addRow("2;Entrepot Sud;BAT;1");
        // Hands the two rows to DatabaseUpdate for the depots table.
        new DatabaseUpdate().update("depots", depots);

        // Prints the option list built from depots, using id_depot and nom as its two columns and
        // actif=1 as the filter.
        System.out.println(new DatabaseBean().generateOptionList("depots", "id_depot", "nom", "actif=1"));

        ReportParams report = new ReportParams();
        // The report definition is key=value lines: sqlParam0 names the parameter, sqlWhere0 holds
        // its clause with the {0} placeholder, and each columnN_fr line is a pipe-separated column
        // description.
        report.loadFromString("sql=SELECT id_depot, nom FROM depots WHERE actif=1\n"
                + "sqlParam0=company\nsqlWhere0=AND id_company='{0}'\n"
                + "column1_fr=Depot|10%|left|no|no|no|no|id_depot\ncolumn2_fr=Nom|30%|left|no|no|no|no|nom\nsortColumn=-2");
        // Supplies the company value for parameter 0; the SQL left in report.sql is then printed
        // and run.
        report.applyParameters(new String[] {"BAT"});
        System.out.println(report.sql);
        ResultSet rows = Common.queryPS(report.sql);
        while (rows.next()) System.out.println(rows.getString("id_depot") + " " + rows.getString("nom"));
    }
}
