/*
 * Serializable result carrier holding a message, an error flag with a code, and arbitrary named
 * properties. Only the two-argument constructor marks it as an error. Properties are kept in a
 * Hashtable, which rejects null keys and values with NullPointerException.
 */
package isis.tools.app;

import java.io.Serializable;
import java.util.Hashtable;

public class Information implements Serializable {
 	
//-------------------
	private Hashtable propertyList = new Hashtable();

	private String message = "";
	private boolean error = false;
	private int errorCode = 0;
//-------------------
	public Information() {
	}
//-------------------
	public Information(String message) {
		this.message = message;
	}
//-------------------
	public Information(String message, int errorCode) {
		this.error = true;
		this.errorCode = errorCode;
		this.message = message;
	}
//-------------------
	public Object getProperty(String keyName) {
		return propertyList.get(keyName);
	}
//-------------------
	public void setProperty(String keyName, Object propertyValue) {
		propertyList.put(keyName, propertyValue);
	}
}
