package isis.tools.ejb;

import isis.common.Common;

import java.sql.Connection;

import javax.sql.DataSource;

/**
*The <code>SessionEjbSkeleton</code> is a set of generic routines used by every business Session Bean
*It does not implements the <code>SessionBean</code> interface
*/
public class SessionEjbSkeleton {

  protected Connection connect;
  protected DataSource _cache = null;

  /**
  * get a connection to the DB from a Logic Name
  *
  * @param sCacheName the logical name of the cache used by driver in <code>IsisApp</code>
  * @return Connection the connection to the DB
  */
  public Connection getConnexion(String sCacheName){
    Connection con=null;
    // recuperation du cache
    _cache=Common.getCache(sCacheName);
    try{
      con=_cache.getConnection();
    }catch(Exception ex){
      Common.error("Error in connection");
    }
    return con;
  }

  /**
  * apply parameters to the request's pattern
  *
  * @param sPattern  the sql request pattern
  * @param whereArgs the arguments
  * @param orderArg the ORDER BY fields
  * @return String always an empty string
  */
  public String applyParameters(String sPattern, String[] whereArgs, String orderArg){
    StringBuffer sbBuffer = new StringBuffer();
    return sbBuffer.toString();
  }


  /**
  * apply parameters to the request's pattern
  *
  * @param sQuery the fixed part of the request
  * @param whereConds the where conditions
  * @param whereArgs array of value for parameters
  * @param orderArg the ORDER BY fields
  * @return String always an empty string
  */
  public String applyParameters(String sQuery, String[] whereConds, String[] whereArgs, String orderArg){
    StringBuffer sBuffer = new StringBuffer();
    return sBuffer.toString();
  }

  /**
  * get Jag Address
  *
  */
  public String getJagAddress(){
    return(Common.getJagAddress());
  }
}
