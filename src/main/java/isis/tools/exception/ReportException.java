package isis.tools.exception;

/**
 * Checked exception of the Isis Generic Framework
 *
 */

public class ReportException extends Exception {
	/**
	 * Constructor for the ReportException object
	 */
	public ReportException() {
		super();
	}

	/**
	 * Constructor for the ReportException object
	 *
	 * @param msg  the detail message
	 */
	public ReportException(String msg) {
		super(msg);
	}
}
