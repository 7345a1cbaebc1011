/*
 * EJB home used to create JbCommonBusiness stubs; COMP_NAME is the java:comp/env lookup path for
 * the JNDI_NAME entry.
 */
package isis.common.interfaces;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface JbCommonBusinessHome extends EJBHome {
	
	public static final String COMP_NAME = "java:comp/env/ejb/JbCommonBusiness";
	public static final String JNDI_NAME = "ejb/JbCommonBusiness";
	
	public JbCommonBusiness create() throws CreateException, RemoteException;
}
