/*
 * Keeps one process-wide Vector, created lazily on first use, that every SessionCache instance
 * reads and changes by index through delegating methods.
 */
package isis.tools.structuredefs;

import java.util.Vector;

/**
 * Session cache shared by all instances.
 */
public class SessionCache {

	public SessionCache() {
		getSessions();
	}

	/**
	 * Static, so all instances share it; it stays null until getSessions first runs.
	 */
	private static Vector sessionList=null;

	/**
	 * @return the list of sessions
	 */
	public static synchronized Vector getSessions() {
		if (sessionList==null) sessionList=new Vector();
		return sessionList;
	}

	public synchronized Object get(int index) {
		return getSessions().get(index);
	}

	public synchronized void set(int index, Object obj) {
		getSessions().set(index, obj);
	}

	public synchronized void addElement(Object obj) {
		getSessions().addElement(obj);
	}

	public synchronized int size() {
		return getSessions().size();
	}

	public synchronized void removeElementAt(int index) {
		getSessions().removeElementAt(index);
	}
}
