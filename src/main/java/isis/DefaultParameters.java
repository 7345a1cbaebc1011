package isis;

import isis.common.Common;
import isis.tools.app.Parameters;
import isis.tools.structuredefs.ResultSet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Chargement des Paramètres par défaut (paramètres par défaults de l'application, par opposition aux paramètres par utilisateurs qui sont contenu dans UserParameters)
 * Class "Singleton" (une seule instance pour tout les utilisateurs) <br>
 * et "JavaFlavor" : pour pouvoir traiter plusieurs sociétés différentes
 * 
 */
public class DefaultParameters extends Parameters {

    public static DefaultParameters instance = null;
	// Instances des parametres spécifiques à chaque société (javaFlavor)
	public static Hashtable otherInstances = null;
	
	/**
	 * Parametres par defaut
	 */
    private DefaultParameters() {
		super();
		init();
	}

	/**
	 * Parametres par defaut, refresh de la version affichee 
	 * @param company
	 */
	private DefaultParameters(String company) {
		super();
		// The host lookup is only logged; an UnknownHostException is printed and loading
		// continues.
		try {
			InetAddress addr = InetAddress.getLocalHost();
			String hostname = addr.getHostName();
			Common.debug(addr.toString());
			Common.debug(hostname);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		init(company);
		// Set only after init(company), which itself assigns company only when DEFAULT_COMPANY was
		// still null.
		DEFAULT_COMPANY = company;
	}
	/**
	 * obtient (s'il existe) ou crée une instance des DefaultParameters
	 * 
	 * @return une instance des params
	 */
	public static DefaultParameters getInstance() {
		if (instance == null) {
			Common.debug("Creation instance par defaut");
			instance = new DefaultParameters();
		}
		return instance;
	}
	
	/**
	 * re-charge les paramètres par défaut (sans passer d'argument, la soc par défaut est BAT)
	 * @return
	 */
	public static DefaultParameters RefreshInstance() {

		// Replaces only the default instance; company instances already cached in otherInstances
		// are kept.
		instance = new DefaultParameters();
		return instance;
	}
	
	/**
	 * refresh/reload des DefaultParameters d'une instance company
	 * 
	 * @param company
	 * @return companyInstance
	 */
	public static DefaultParameters RefreshInstance(String company) {
		// The reloaded instance replaces the cached one; the default company's shared instance is
		// reloaded by RefreshInstance().
		DefaultParameters companyInstance = getInstance(company);
		boolean cached = companyInstance != instance;
		companyInstance = new DefaultParameters(company);
		if (cached)
			otherInstances.put(company, companyInstance);

		return companyInstance;
	}

	/**
	 * Obtient (s'il existe ou crée) une instance des DefaultParameters <br> propre à une societe
	 * @param company
	 * @return otherInstance
	 */
	public static DefaultParameters getInstance(String company) {
		if (instance == null) {
			instance = new DefaultParameters();
		}
		DefaultParameters otherInstance = null;

		// A company equal to the default instance's DEFAULT_COMPANY shares that instance; any
		// other is loaded once and cached by name. A null company throws NullPointerException at
		// the Hashtable lookup.
		if (instance.DEFAULT_COMPANY.equals(company)) {
			otherInstance = instance;
		} else {
			if (otherInstances == null) {
				otherInstances = new Hashtable();
			}
			if (otherInstances.containsKey(company)) {
				otherInstance = (DefaultParameters) (otherInstances.get(company));
			} else {
				Common.debug("Chargement instance company = " + company);
				otherInstance = new DefaultParameters(company);
				otherInstances.put(company, otherInstance);
			}
		}
		return otherInstance;
	}
	


	/**
	 * Charge les paramètres de la société par défaut (BAT si aucune n'est définie)
	 */
	private synchronized void init() {
		// Without a configured company, "BAT" is loaded.
		if (DEFAULT_COMPANY == null)
		  DEFAULT_COMPANY = "BAT";		
		init(DEFAULT_COMPANY);
	}
	
	/**
	 * Recupere le codes ESAPI (code de sécurité)
	 * Transmet les paramètres par default de l'application (présents dans la table t_company) et les place dans DefaultParameter
	 * Récupère le numéro de version de l'application et le place dans DefaultParameters
	 * 
	 * @param company
	 */
	private synchronized void init(String company) {
		// The ESAPI resource path is set once per JVM; an existing system property is left as is.
		if(System.getProperty("org.owasp.esapi.resources") == null)
		{
		  Common.getEsapiRessources();
		  System.setProperty("org.owasp.esapi.resources", Common.getEsapiRessources());
		}

		Common.debug(System.getProperty("jboss.home.dir"));
		ResultSet	rs			= null;
		Common.logInfo(Common.LOG_ISIS, "Chargement des paramètres par défaut, Soc " + company);
		rs = Common.queryPS("select * from t_company where id_company=? ",company);
		
		if (DEFAULT_COMPANY == null) {
  		  DEFAULT_COMPANY = company;
		} 
		if (rs.next()) {
			DEFAULT_IP_ADDRESS = rs.getString("COMP_EAS", "?");

			ENCODING = rs.getString("COMP_ENCODING", "ISO-8859-15");
			String defaultType = "text/html;charset=" + ENCODING;
			CONTENT_TYPE = rs.getString(
          "COMP_CONTENT_TYPE", defaultType);
			// A stored content type with no charset gets ENCODING appended, e.g.
			// "text/html;charset=" with ISO-8859-15 becomes "text/html;charset=ISO-8859-15".
			if (CONTENT_TYPE.equals("text/html;charset=")) {
				CONTENT_TYPE += ENCODING;
			}
			DEFAULT_LANGUAGE = rs.getString("ID_LANGUAGE", "fr");
			DEFAULT_CSS = rs.getString("COMP_STYLE_SHEET", "/isisStyles.css");
			SERVER_MODE = rs.getString("SERVER_MODE", "dev");
			SERVER_LOCATION = "";
		} else {
			Common.logWarning("Utilisation des Paramètres par défaut...");
			DEFAULT_IP_ADDRESS = "?";

			ENCODING = "ISO-8859-15";
			CONTENT_TYPE = "text/html; charset=" + ENCODING;
			DEFAULT_DATEFORMAT = "dd/MM/yyyy";
			DEFAULT_LANGUAGE = "fr";
			DEFAULT_CSS = "/isisStyles.css";

			COMP_NAME = "?";
			DEFAULT_WAREHOUSE = "1";
			DEPRECIATION_MODE = "0";
			STOCK_OUTPUT_PRESELECTION = "0";
			CHANGE_RECEPTION_PRICE = "0";
			USE_TRANSIT = "0";
			SERVER_MODE = "dev";
			SUPPLIER_TARIF_MODE = "2";

		}

		try {

			SERVER_LOCATION.indexOf("deploy");

			String file = "";
			// The home path is compared case-insensitively. If jboss.home.dir is unset, the
			// NullPointerException lands in the catch below and SERVER_LOCATION keeps its earlier
			// value.
			if (System.getProperty("jboss.home.dir").toUpperCase().equals(
					"C:\\ISIS\\JBOSS")) {

				file = "C:\\ISIS\\JBOSS\\server\\default\\deploy\\version-itms.txt";
				SERVER_LOCATION = "C:\\isis\\jboss\\server\\deploy\\jbossweb-tomcat55.sar\\ROOT.war";
			} else {
				file = "C:\\isis\\wildfly-22-BA\\standalone\\deployments\\version-itms.txt";
				SERVER_LOCATION = "C:\\isis\\wildfly-22-BA\\welcome-content";
			}
			FileReader fichlect = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fichlect);

			// Only the first line is read; an empty file leaves ITMS_VERSION null.
			ITMS_VERSION = bufferedReader.readLine();
			fichlect.close();
		} catch (Exception ex) {

			// Any failure here, including a missing version file, shows "Version ?" instead of
			// stopping the load.
			ITMS_VERSION = "Version ?";

		}
	}
	
	
}
