package isis.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/******************************************************************************
 *                     BasicFuncs Class
 *       Contient une serie de  fonctions statiques
 *
 *
 *****************************************************************************/

public class BasicFuncs  {
	/** debug level id */
	public static int LOG_DEBUG = 0;
	/** info level id */
	public static int LOG_INFO = 1;
	/** warning level id */
	public static int LOG_WARNING = 2;
	/** error level id */
	public static int LOG_ERROR = 3;

	private static DecimalFormatSymbols decimalFormatSymbols = null;

	/*********************** DATES / NUMBERS ***************************************************/
	/**
	 * symboles decimaux pour formatter un nombre : point comme separateur decimal, <BR>
	 * espace comme separateur des milliers
	 * 
	 * @return DecimalFormatSymbols
	 */
	public static DecimalFormatSymbols getDecimalFormatSymbols() {

		// Built once and shared by every caller; changing the returned object changes the symbols
		// for all later formatting.
		if (decimalFormatSymbols == null) {
			decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormatSymbols.setDecimalSeparator('.');
			decimalFormatSymbols.setGroupingSeparator(' ');
		}
		return decimalFormatSymbols;
	}
	public static String formatDate(Date date, String pattern) {
		// A null date formats the current time.
		if (date == null) {
			date = new Date();
		}
		return (new SimpleDateFormat(pattern)).format(date);
	}
	public static String formatDate(String date, String pattern) {
		// The input must be in yyyy/MM/dd form; an unparseable value yields "" rather than an
		// exception.
		try {
			return (new SimpleDateFormat(pattern)).format(parseDate(date, "yyyy/MM/dd"));
		} catch (ParseException e) {
			return "";
		}
	}
	public static String formatDate(String date, String datePattern, String pattern) {
		try {
			return (new SimpleDateFormat(pattern)).format(parseDate(date, datePattern));
		} catch (ParseException e) {
			return "";
		}
	}
	public static String formatNumeric(String numeric, String pattern) {
		// The string goes through double, so about 15 significant digits survive; a non-numeric
		// string throws NumberFormatException.
		return (new DecimalFormat(pattern, Common.getDecimalFormatSymbols())).format(Double.valueOf(numeric).doubleValue());
	}
	public static String formatNumeric(float numeric, String pattern) {
		return (new DecimalFormat(pattern, Common.getDecimalFormatSymbols())).format(numeric);
	}
	public static String formatNumeric(double numeric, String pattern) {
		return (new DecimalFormat(pattern, Common.getDecimalFormatSymbols())).format(numeric);
	}
	/**
	 * Chaine Numerique -> float
	 */
	public static float parseNumeric(String numeric, String pattern) throws ParseException {
		return (new DecimalFormat(pattern, Common.getDecimalFormatSymbols())).parse(numeric).floatValue();
	}
	public static Date parseDate(String date, String pattern) throws ParseException {
		return (new SimpleDateFormat(pattern)).parse(date);
	}
	public static double round(double myValue, int decimal) {
		// Going through Double.toString keeps the short decimal form, so 2.675 rounds to 2.68.
		BigDecimal bd = BigDecimal.valueOf(myValue);
		return bd.setScale(decimal, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	public static float round(float myValue, int decimal) {
		// Going through Float.toString keeps the short decimal form, so 2.675f rounds to 2.68.
		BigDecimal bd = new BigDecimal(Float.toString(myValue));
		return bd.setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	public static String round(BigDecimal bd, int decimal) {
		// toString may use exponent notation for very small results, e.g. 0.0000001 at scale 8
		// gives "1.0E-7".
		return bd.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
	}

	/**
	 * arrondi a l'aide d'une representation texte pour specifier le nb de decimales <BR>
	 * ex "0.00" pour 2 decimales 
	 * @param myValue
	 * @param decimalFormat
	 * @return myValueRounded
	 */
	public static String round(String myValue, String decimalFormat) {// 0.00
		BigDecimal bd = new BigDecimal(myValue);
		// Decimals are the characters after the '.', so "0.00" gives 4 - 1 - 1 = 2. Without a '.',
		// there are none: "00" gives 0.
		int decimal = decimalFormat.indexOf(".") == -1 ? 0 : decimalFormat.length() - decimalFormat.indexOf(".") - 1;
		return bd.setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
	}

	/*********************** RESOURCES ***************************************************/

	/**
	 * Charge le fichier de traduction dans un bundle des ressources (par défaut isisResources.properties) <br>
	 * (=> tableau associatif clé-valeur de tonstantes (tradution pour la langue courante, par ex CMDF <=> Order Form))
	 * 
	 * 
	 * @param language
	 * @return res
	 */
	public static ResourceBundle getResourceBundle(String language) {
		return ResourceBundle.getBundle("isis/resources/isisResources", new Locale(language, ""));
	}
	public static ResourceBundle getResourceBundle(String bundleName, String language) {
		return ResourceBundle.getBundle(bundleName, new Locale(language, ""));
	}
	
	/**
	 * Retourne le texte correspondant à la clé key stockée en ressources (fichier xxxxResources) <br>
	 * (=>transmet "order form <=> CMDF" pour obtenir CMDF dans la langue courante)
	 * 
	 * 
	 * @param res
	 * @param key
	 * @return s
	 */
	public static String getResString(ResourceBundle res, String key) {
		try {
			// The company bundle "isis/resources/<company>Resources" is tried first; a missing
			// bundle or key falls back to the generic bundle, then to "No resource: " plus the
			// key.
			ResourceBundle resCMP =
					Common.getResourceBundle("isis/resources/" + Common.getUsedCompany(null) + "Resources", res.getLocale().getLanguage());
			return resCMP.getString(key);
		} catch (MissingResourceException e) {
			try {
				return res.getString(key);
			} catch (MissingResourceException e2) {
				return "No resource: " + key;
			}
		}
	}
	/*********************** STRING ***************************************************/

	/**
	 * Cherche une chaine de caracteres dans un container
	 * 
	 * @param container
	 * @param searchedExp
	 * @return boolean
	 */
	public static boolean contains(String container, String searchedExp) {
		// An empty searchedExp is always found; a null argument throws NullPointerException.
		if (container.indexOf(searchedExp) != -1) {
			return true;
		}
		return false;
	}
	/**
	 * Cherche une chaine de caractere dans un container et remplacer par une autre
	 * 
	 * @param toReplace
	 * @param replacement
	 * @param container
	 * @return container
	 */
	public static String replace(String toReplace, String replacement, String container) {
		int position = 0, lastPosition = 0;

		while (position != -1) {
			// Search resumes after the inserted replacement, so a replacement containing toReplace
			// is not replaced again: "a" to "aa" in "a" gives "aa". toReplace must be non-empty,
			// since an empty string matches again at every lastPosition and the loop does not end.
			position = container.indexOf(toReplace, lastPosition);
			if (position != -1) {
				container =
						new String(container.substring(0, position) + replacement + container.substring(position + toReplace.length()));
				lastPosition = position + replacement.length();
			}
		}
		return container;
	}
	/** string RTrim */
	public static String rTrim(String myString) {
		// Only ' ' is trimmed, not tabs or newlines; an all-space string gives "".
		int rSpace = myString.length();
		while (--rSpace >= 0 && myString.charAt(rSpace) == ' ');
		return myString.substring(0, rSpace + 1);
	}

	/**
	 * Complete avec des blancs a gauche (pour atteindre longueur : length)
	 * 
	 * @param myString
	 * @param length
	 * @return String
	 */
	public static String strBlank(String myString, int length) {
		// Trailing spaces are dropped before left padding: ("12 ", 5) gives "   12". A longer
		// value is returned whole, not cut.
		int rSpace = Common.rTrim(myString).length();
		String fill = "";
		for (int i = 1; i <= length - rSpace; i++) {
			fill += " ";
		}
		return fill + Common.rTrim(myString);
	}
	/**
	 * Complete avec des 0 a gauche (pour atteindre longueur : length)
	 * 
	 * @param myString
	 * @param length
	 * @return String
	 */
	public static String strZero(String myString, int length) {
		// ("42", 5) gives "00042"; a value already at or over length gets no zeros and is not cut.
		int rSpace = Common.rTrim(myString).length();
		String fill = "";
		for (int i = 1; i <= length - rSpace; i++) {
			fill += "0";
		}
		return fill + Common.rTrim(myString);
	}
	/**
	 * Complete avec des blancs à droite (pour atteindre longueur : length)
	 * 
	 * @param myString
	 * @param length
	 * @return String
	 */
	public static String strRightBlank(String myString, int length) {
		int rSpace = myString.trim().length();
		String newString = "";
		String fill = "";
		// The padding path trims both ends, but the cut path takes the first length characters of
		// the untrimmed string.
		if (rSpace <= length) {
			for (int i = 1; i <= length - rSpace; i++) {
				fill += " ";
			}
			newString = myString.trim() + fill;
		} else {
			newString = myString.substring(0, length);
		}
		return newString;
	}



	/*********************** REFLECTION *****************************************/

	/**
	 * Invoke "method" with "params" on a new instance of "klass"
	 * 
	 * @param klass
	 * @param method
	 * @param params
	 * @param args
	 * @return Object
	 * @throws NoSuchMethodException
	 */
	public static Object invokeMethod(String klass, String method, Class[] params, Object[] args) throws NoSuchMethodException {
		Object retval = null;
		try {
			Class c = Class.forName(klass);
			Method m = c.getMethod(method, params);
			// A fresh instance is made through the no-arg constructor on every call. Only
			// NoSuchMethodException propagates; every other failure, including one thrown by the
			// invoked method, is logged and null is returned.
			retval = m.invoke((c.newInstance()), args);
		} catch (SecurityException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (ClassNotFoundException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("no such method in " + method);
		} catch (IllegalAccessException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (InvocationTargetException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (InstantiationException e) {
			logError("Error executing " + method + " in class " + klass + " : " + e.getMessage());
		} catch (Exception e) {
			logError("Generic Error executing " +method + " in class " + klass + " : " + e.getMessage());
		}
		return retval;
	}

	/**
	 * Invoke "method" with "params" on a new instance of "klass" <br>
	 * (klassMethod de la forme "klass/method")
	 * 
	 * @param klassMethod
	 * @param params
	 * @param args
	 * @return Object
	 * @throws NoSuchMethodException
	 */
	public static Object invokeMethod(String klassMethod, Class[] params, Object[] args) throws NoSuchMethodException {
		Object retval = null;
		try {
			// klassMethod has the form "package.Class/method"; a missing '/' ends in the generic
			// catch and returns null.
			StringTokenizer st = new StringTokenizer(klassMethod, "/");
			String klass = st.nextToken();
			String method = st.nextToken();
			Class c = Class.forName(klass);
			Method m = c.getMethod(method, params);
			retval = m.invoke((c.newInstance()), args);
		} catch (SecurityException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (ClassNotFoundException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("no such method or error in " + klassMethod);
		} catch (IllegalAccessException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (InvocationTargetException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (InstantiationException e) {
			logError("Error executing " + klassMethod + " : " + e.getMessage());
		} catch (Exception e) {
			logError("Generic Error executing " + klassMethod + " : " + e.getMessage());
		}
		return retval;
	}

	/**
	 * Invoke "method" with "params" on "object"
	 * 
	 * @param obj
	 * @param method
	 * @param params
	 * @param args
	 * @return Object
	 * @throws NoSuchMethodException
	 */
	public static Object invokeMethod(Object obj, String method, Class[] params, Object[] args) throws NoSuchMethodException {
		Object retval = null;
		try {
			Method m = obj.getClass().getMethod(method, params);
			retval = m.invoke(obj, args);
		} catch (SecurityException e) {
			logError("Error executing " + method + " : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			logError("Error executing " + method + " : " + e.getMessage());
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodException("no such method or Error in " + method);
		} catch (IllegalAccessException e) {
			logError("Error executing " + method + " : " + e.getMessage());
		} catch (InvocationTargetException e) {
			logError("Error executing " + method + " : " + e.getMessage());
		} catch (Exception e) {
			logError("Generic Error executing " + method + " : " + e.getMessage());
		}
		return retval;
	}

	/**
	 * exec une méthode spécifique de la company locale (en suffixant son nom
	 * par le code company).
	 * Si la fonction locale n'existe pas, appelle la version
	 * générique à la place
	 * 
	 * @param klassMethod
	 * @param idCompany
	 * @param params
	 * @param args
	 * @return Object
	 * @throws NoSuchMethodException
	 */
	public static Object invokeCompanyMethod(String klassMethod, String idCompany, Class[] params, Object[] args)
			throws NoSuchMethodException {
		try {
			// The trimmed company code is appended to the method name, e.g. "pkg.Klass/print" with
			// "BAT" calls printBAT. Only NoSuchMethodException falls back to the generic method; a
			// missing class returns null without fallback. A null idCompany throws
			// NullPointerException here.
			return invokeMethod(klassMethod + idCompany.trim(), params, args);
		} catch (NoSuchMethodException e) {
			return invokeMethod(klassMethod, params, args);
		}
	}

	public static Object invokeCompanyMethod(Object obj, String method, String idCompany, Class[] params, Object[] args)
			throws NoSuchMethodException {
		try {
			// Unlike the variant above, a null idCompany is caught here and the generic method is
			// called.
			return invokeMethod(obj, method + idCompany.trim(), params, args);
		} catch (Exception e) {
			return invokeMethod(obj, method, params, args);
		}

	}
	/*********************** LOG ***************************************************/

	/**
	 * log de niveau logLevel pour la class loggerName
	 * 
	 * @param logLevel
	 * @param loggerName
	 * @param message
	 */
	public static void log(Level logLevel, String loggerName, String message) {
		Logger.getLogger(loggerName).log(logLevel, message);
	}
	/**
	 * debug sur le logger LOGISIS
	 * 
	 * @param message
	 */
	public static void logDebug(String message) {
		// FINE is below the INFO level java.util.logging uses by default, so these messages are
		// dropped unless the logger level is lowered.
		Logger.getLogger("LOGISIS").fine(message);
	}
	/**
	 * info sur le logger LOGISIS
	 * 
	 * @param message
	 */
	public static void logInfo(String message) {
		Logger.getLogger("LOGISIS").info(message);
	}
	/**
	 * warning sur le logger LOGISIS
	 * 
	 * @param message
	 */
	public static void logWarning(String message) {
		Logger.getLogger("LOGISIS").warning(message);
	}
	/**
	 * erreur sur le logger LOGISIS
	 * 
	 * @param message
	 */
	public static void logError(String message) {
		Logger.getLogger("LOGISIS").severe(message);
	}
	
	// =================== MATHEMATICAL OPERATIONS ===============================
    static public String add(String num1, String num2) {
        // Arguments must be BigDecimal literals; the result keeps the larger scale, so "1.10" +
        // "2" gives "3.10".
        BigDecimal bg1;
        BigDecimal bg2;
        bg1 = new BigDecimal(num1);
        bg2 = new BigDecimal(num2);
        BigDecimal result = bg1.add(bg2);
        return result.toString();
    }

    static public String substract(String num1, String num2) {
        BigDecimal bg1;
        BigDecimal bg2;
        bg1 = new BigDecimal(num1);
        bg2 = new BigDecimal(num2);
        BigDecimal result = bg1.subtract(bg2);
        return result.toString();
    }

    static public String multiply(String num1, String num2) {
        BigDecimal bg1;
        BigDecimal bg2;
        bg1 = new BigDecimal(num1);
        bg2 = new BigDecimal(num2);
        BigDecimal result = bg1.multiply(bg2);
        return result.toString();
    }

    static public String divide(String num1, String num2) {
        BigDecimal bg1;
        BigDecimal bg2;
        bg1 = new BigDecimal(num1);
        bg2 = new BigDecimal(num2);
        // Always six decimals, half up: "1" / "3" gives "0.333333". A zero divisor throws
        // ArithmeticException.
        BigDecimal result = bg1.divide(bg2, 6, BigDecimal.ROUND_HALF_UP);
        return result.toString();
    }

    static public String round(String num, int decimalPlaces) {
        BigDecimal bg1 = new BigDecimal(num);
        BigDecimal result = bg1.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return result.toString();
    }    

}
