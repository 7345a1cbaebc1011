package isis.tools.exception;

/**
 * Base class for exceptions in Isis Generic Framework
 *
 *
 */

public class IsisException extends Exception {

	/**
	 * Constructor for the IsisException object
	 */
	public IsisException() {}

	/**
	 * Constructor for the IsisException object
	 *
	 * @param aMessage  the detail message
	 */
	public IsisException(String aMessage) {
		super(aMessage);
	}
}
