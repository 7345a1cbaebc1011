/*
 * Remote EJB component interface for running SQL selects and updates and fetching per-company
 * default Parameters; every call crosses RMI, so each can throw RemoteException.
 */
package isis.common.interfaces;

import isis.tools.app.Parameters;
import isis.tools.structuredefs.ResultSet;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface JbCommonBusiness extends EJBObject {

	public ResultSet select(String sql) throws RemoteException;
	public int update(String tableName, String sql) throws RemoteException;
	public int updateWithFirstRow(String tableName, String keyFields, String cnt, ResultSet rs) throws RemoteException;
	public ResultSet select(String sql, String columns) throws RemoteException;
	public Parameters getDefaultParameters(String company) throws RemoteException;

}
