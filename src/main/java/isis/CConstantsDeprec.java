/*
 * Holds non-final static defaults for company, server address, report paths, encoding, date
 * format, language and stylesheet, which any code may reassign.
 */
package isis;

/**
 * Constantes utilisées pour le chargement des paramètres de l'application
 * 
 *
 */
public class CConstantsDeprec {

	public static String DEFAULT_COMPANY = "";
	public static String DEFAULT_IP_ADDRESS = "";
	public static boolean DEBUG_SERVER = false;

	public static String REPORT_PATH = "D:/reports/";
	public static String JAGUAR_NAME = "r";
	public static String JAGUAR_PATH = "";


	public static String ENCODING = "Cp1250";
	/**
	 * Its charset must match ENCODING, as Cp1250 is Java's name for windows-1250.
	 */
	public static String CONTENT_TYPE = "text/html; charset=windows-1250";
	public static String DEFAULT_DATEFORMAT = "dd.MM.yyyy";
	public static String DEFAULT_LANGUAGE = "cs";
	public static String DEFAULT_CSS = "isisStyles.css";



}
