package isis.common;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Adaptation de MessageFormat : arguments de la forme {index} ou {index,type} <br>
 * (le type "date" est converti au format de date courant)
 * 
 *
 */
public class MessageFormatE implements Serializable {

	// pattern de la chaine de caracteres, le pattern peut contenir des
	// arguments, par exemple : {0} ou {1,date}
	// le nombre definit l'index de la valeur dans le tableau d'arguments
	private String pattern;
	// parts contient les parties fixes de la chaine du pattern, sauf les
	// arguments
	private Vector parts;
	// les numeros d'index des arguments, par exemple 1 pour {1,date}
	private Vector argIdxs;
	// les types des arguments (ex : "date" pour {1,date}), null si absent
	private Vector argTypes;

	/**
	 * Construit une instance MessageFormat initiale
	 */
	public MessageFormatE() {
		pattern = null;
	}

	/**
	 * Constructeur, Definir un pattern pour MessageFormat
	 * 
	 * @param pattern
	 *          le toPattern donne ici est exactement la meme strcuture du
	 *          "pattern" de
	 *          la methode applyPattern()
	 */
	public MessageFormatE(String pattern) {
		applyPattern(pattern);
	}

	/**
	 * fournit la representation texte de ce MessageFormat.
	 * 
	 * @return le pattern de MessageFormat
	 */
	public String toPattern() {
		return pattern;
	}

	/**
	 * Specify la methode d'application du pattern
	 * 
	 * @param newPattern
	 *          Un message pattern
	 */
	public void applyPattern(String newPattern) {
		String at, tp;
		Integer argIndex;
		int idx1 = -1, idx2 = -1;

		pattern = newPattern;
		parts = new Vector();
		argIdxs = new Vector();
		argTypes = new Vector();
		tp = pattern;
		// "a{0}b{1,date}" gives parts ["a","b",""], indexes [0,1,null] and types
		// [null,"date",null]: each part precedes the argument at the same position.
		while ((idx1 = tp.indexOf("{")) != -1) {
			idx2 = tp.indexOf("}", idx1);
			if (idx2 == -1) {
				break;
			}
			StringTokenizer st = new StringTokenizer(tp.substring(idx1 + 1, idx2), ",");
			// The index must be an integer: "{x}" throws NumberFormatException and "{}"
			// NoSuchElementException, out of applyPattern and the constructor.
			argIndex = new Integer(st.nextToken());
			at = null;
			try {
				at = st.nextToken();
			} catch (NoSuchElementException e) {
			}

			parts.add(tp.substring(0, idx1));
			argIdxs.add(argIndex);
			argTypes.add(at);
			tp = tp.substring(idx2 + 1);
		}
		// Both exits of the loop reach the else branch, so trailing text, including an unclosed
		// "{...", is always kept as the last part with no argument.
		if (idx1 != -1 && idx2 != -1) {
		} else {
			parts.add(tp);
			argIdxs.add(null);
			argTypes.add(null);
		}
	}

	/**
	 * Formater le pattern
	 * 
	 * @param args
	 *          array of Objects used to format the string
	 * @return message formatted
	 */
	public String format(Object[] args) {
		String result, argValue, at;

		if (pattern == null) {
			return "";
		}
		if (args == null) {
			// Null args returns the pattern with its placeholders unchanged.
			return pattern;
		}

		result = "";
		try {

			for (int i = 0; i < parts.size(); i++) {

				result += parts.get(i);
				if (argIdxs.get(i) != null && !argIdxs.get(i).equals("")) {
					at = (String) argTypes.get(i);
					// Arguments must be Strings at the given index; a non-String or out-of-range
					// index is caught below and the text built so far is returned.
					argValue = (String) args[((Integer) argIdxs.get(i)).intValue()];

					if (argValue == null) {
						argValue = "";
					}
					// "&nbsp;" is treated as empty.
					if (argValue.equals("&nbsp;")) {
						argValue = "";
					}
					// conversion de la valeur de type date
					if (at != null && at.equalsIgnoreCase("date")) {
						try {
							result += Common.formatDate(
							  new SimpleDateFormat("yyyy/MM/dd").parse(argValue),
							  Common.getDateFormat(null));
						} catch (Exception e) {
							result += argValue;
						}
					} else {
						// Quotes are percent-encoded only in non-date arguments.
						argValue = Common.replace("\"", "%22", argValue);
						argValue = Common.replace("'", "%27", argValue);

						result += argValue;
					}
				}
			}
			return result;
		} catch (Exception e) {

		}
		return result;

	}

	/**
	 * renvoie l'index du premier argument dans l'ordre des paramètres passés
	 * 
	 * @param args
	 * @return l'index du premier argument, -1 si aucun
	 */
	public int getIndex(Object[] args) {
		if (pattern == null || args == null) {
			return -1;
		}

		for (int i = 0; i < parts.size(); i++) {
			if (argIdxs.get(i) != null && !argIdxs.get(i).equals("")) {
				return ((Integer) argIdxs.get(i)).intValue();
			}
		}

		return -1;
	}

	/**
	 * parse une chaine de caracteres dans la valeur et la sauvegarde dans les
	 * objets
	 * @param source
	 *          une chaine de caracteres doit être parsee
	 * @exception
	 *          ParseException si l'input string n'est pas analysed
	 * @return object d'un tableau analysed
	 */
	public Object[] parse(String source) throws ParseException {
		String part, obj;
		int idx1, idx2;
		Object[] objs = new Object[argIdxs.size()];

		for (int i = 0; i < parts.size(); i++) {
			obj = null;
			part = (String) parts.get(i);
			idx1 = source.indexOf(part);
			if (idx1 == -1) {
				throw new ParseException(source, 0);
			}
			idx1 += part.length();
			if (i < parts.size() - 1) {
				part = (String) parts.get(i + 1);
				if (part.equals("")) {
					obj = source.substring(idx1);
				} else {
					idx2 = source.indexOf(part, idx1 + 1);
					if (idx2 > idx1) {
						obj = source.substring(idx1, idx2);
					}
				}
			} else {
				if (!part.equals("") && idx1 < source.length()) {
					obj = source.substring(idx1);
				}
			}

			source = source.substring(idx1);

			// Captured values land at the placeholder's position in the pattern, not at its {n}
			// number; empty captures stay null.
			if (obj != null && !obj.equals("")) {
				objs[i] = obj;
			}
		}

		return objs;
	}

	/**
	 * Remplace le marqueur "~HA~" du pattern par hiddenArgs et re-applique le pattern
	 * 
	 * @param hiddenArgs
	 */
	public void replaceHiddenArgs(String hiddenArgs) {
		String newPattern = pattern;
		int idx = newPattern.indexOf("~HA~");

		// Only the first "~HA~" is replaced, and not when it starts the pattern at index 0.
		if (idx > 0) {
			newPattern = newPattern.substring(0, idx) + hiddenArgs + newPattern.substring(idx + 4);
			applyPattern(newPattern);
		}
	}

}
