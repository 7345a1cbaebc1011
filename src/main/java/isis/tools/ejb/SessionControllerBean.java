package isis.tools.ejb;

import isis.common.Common;
import isis.tools.structuredefs.IsisResultSet;
import isis.tools.structuredefs.ResultSet;
import isis.tools.structuredefs.SessionAttribute;
import isis.tools.structuredefs.SessionCache;
import isis.tools.structuredefs.UserSession;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.servlet.http.HttpSession;

/**
 * SessionController takes in charge the session, and used rights of the user
 *
 *
 * Entity Name:  SessionControllerBean
 */

public class SessionControllerBean
{
	SessionContext sessionContext;
	SessionCache userList = new SessionCache() ;

	/**
	 * transfer the datas from bean session to http session
	 *
	 * @param currentSession the current http session
	 * @param idUser the User Id
	 * @return an http session
	 */
	public HttpSession getHttpSession(HttpSession currentSession,String idUser)
	{
		UserSession newUser = null ;
		SessionAttribute sessionAttr = null ;
		int userIndex = -1 ;

		if(isUserListed(idUser)!=-1)
		{
			userIndex = getUserIndex(idUser,(String)currentSession.getAttribute("ipAddress")) ;
			newUser = (UserSession)userList.get(userIndex) ;
			for(int i =0 ; i<newUser.attributeList.size() ; i++)
			{
				sessionAttr = (SessionAttribute)newUser.attributeList.get(i) ;
				if(sessionAttr.value != null)
 				    currentSession.setAttribute(sessionAttr.name,sessionAttr.value) ;
			}
		}
		else
		  Common.debug("No saved session in the Ejb..") ;
		return(currentSession) ;
	}

	/**
	 * transfer the datas from http session to bean session
	 *
	 * @param currentSession the current http session
	 * @param idUser the user id
	 */
	public void setHttpSession(HttpSession currentSession,String idUser)
	{
		if(idUser == null)
			return ;
		UserSession newUser = null ;

		SessionAttribute sessionAttr = null ;
		String attributeName = null ;

		String ipAddress = (String)currentSession.getAttribute("ipAddress") ;
		int ipIndex = isAddressListed(ipAddress);
		if(ipIndex != -1) // we clear the old sessions with the same IP Address
		{
			newUser = (UserSession)userList.get(ipIndex) ;
			newUser.ipAddress="0.0.0.0" ;
		}
		int userIndex = getUserIndex(idUser,ipAddress) ;

		newUser = (UserSession)userList.get(userIndex) ;

		Common.logDebug(Common.LOG_ISIS,"Saving session : "+newUser.userId) ;
		newUser.ipAddress = ipAddress ;

		Enumeration attrList = currentSession.getAttributeNames() ;
		while(attrList.hasMoreElements())
		{
			attributeName = (String)attrList.nextElement() ;
			sessionAttr = new SessionAttribute(attributeName,currentSession.getAttribute(attributeName)) ;
			if(keepAttribute(sessionAttr.name))
				newUser.addAttribute(sessionAttr) ;
			userList.set(userIndex,newUser);
		}
	}

	/**
	 * return the id of a user inside the Sessions list
	 *
	 * @param user the user login
	 * @return the id (int) of the user in session list (-1 if not found)
	 */
	public int isUserListed(String user)
	{
		try
		{
			if(userList!=null)
			{
				UserSession us ;
				for(int i = 0 ; i<userList.size() ; i++)
				{
					us = (UserSession)userList.get(i) ;
					if(us != null)
						if(us.userId != null)
							if(us.userId.equals(user.trim()))
								return i ;
				}
				return -1 ;
			}
			return -1 ;
		}
		catch(Exception e)
		{
			return -1 ;
		}
	}

	/**
	* return the id of an IP address inside the Sessions list
	*
	* @param ipAddress the ip address
	* @return the id (int) in the user list; (-1 if not found)
	*/
	public int isAddressListed(String ipAddress)
	{
		try
		{
			UserSession us ;
			for(int i = 0 ; i<userList.size() ; i++)
			{
				us = (UserSession)userList.get(i) ;
				if(us != null)
					if(us.ipAddress != null)
						if(us.ipAddress.equals(ipAddress))
							return i ;
			}
			return -1 ;
		}
		catch(Exception e)
		{
		}
		return -1 ;
	}

	/**
	 * return the user list vector...
	 *
	 * @return the list of all users connected
	 */
	public Vector getSessions()
	{
		return(SessionCache.getSessions()) ;
	}

	/**
	 * clear the session of a users in the Bean
	 *
	 * @param idUser the user id
	 * @return true or false if the clear is done properly
	 */
	public boolean clearSession(String idUser)
	{
		int userIndex = isUserListed(idUser)  ;
		boolean ok = false ;

		if(userIndex != -1)
		{
			userList.removeElementAt(userIndex);
			ok = true ;
		}
		return (ok) ;
	}

	/**
	 * return the index of the user in the session list, adding the user if not listed yet
	 *
	 * @param idUser the user id
	 * @param ipAddress the ip address
	 * @return the index of the user in the session list
	 */
	public int getUserIndex(String idUser,String ipAddress)
	{
		UserSession newUser = null ;
		int userIndex = -1 ;

	    userIndex = isUserListed(idUser) ;
		if(userIndex == -1)
		{
			newUser = new UserSession(idUser, ipAddress) ;
			userList.addElement(newUser) ;
			userIndex =  userList.size() - 1 ;
		}
		else
		{
			newUser = (UserSession)userList.get(userIndex) ;
			newUser.sessionDate = new Date() ;
		}
		return (userIndex) ;
	}


	/**
	 * Does the current user is present in the Right grid ?
	 *
	 * @param groupRightsList the right grid of the users
	 * @param group the group id
	 * @return true or false if the user is present in that group
	 */
	public boolean isMember(IsisResultSet groupRightsList,String group)
	{
		int found = groupRightsList.search("id_user_group",group) ;
		if(found > 0)
			return(true) ;
		else return (false);
	}

	/**
	 * Does the user is allowed to display a page of a right
	 *
	 * @param user the user id
	 * @param right the right id
	 * @return the level of the page
	 */
	public int isAllowed(String user,String right)
	{
		return(1) ;   // ADMIN
	}

	/**
	 * return the session object
	 *
	 * @param idUser the user id
	 * @param idAttribute the attribute name
	 * @return the session object
	 */
	public Object getAttribute(String idUser, String idAttribute)
	{
		int userIndex = isUserListed(idUser);
		Object attribute = null;
		Vector attrList = null;
		if(userIndex != -1)
		{
			UserSession user = (UserSession)userList.get(userIndex);
			attrList = user.attributeList ;
			for(int i=0;i<attrList.size();i++)
			{
				SessionAttribute attr = (SessionAttribute)attrList.get(i);
				if(attr.name.equals(idAttribute))
				{
					attribute = attr.value;
					break ;
				}
			}
		}
		else
		    Common.error("set attribute : Can't find user "+idUser);
		return(attribute);
	}

	/**
	 * set the session object
	 *
	 * @param idUser the user id
	 * @param idAttribute the attribute name
	 * @param attributeValue the attribute value
	 */
	public void setAttribute(String idUser, String idAttribute, Object attributeValue)
	{
		int userIndex = isUserListed(idUser) ;
		UserSession newUser ;
		SessionAttribute sessionAttr ;

		if(userIndex == -1)
		{
			 newUser = new UserSession(idUser, "not important !") ;
			 userList.addElement(newUser) ;
             userIndex = userList.size()-1 ;
		}

		UserSession user = (UserSession)userList.get(userIndex);
        sessionAttr = new SessionAttribute(idAttribute, attributeValue);
	    user.addAttribute(sessionAttr) ;
	}

	/**
	 * remove the session object
	 *
	 * @param idUser the user id
	 * @param idAttribute the attribute id
	 */
	public void removeAttribute(String idUser, String idAttribute)
	{
		int userIndex = isUserListed(idUser);
		UserSession user;
		if(userIndex!=-1)
		{
			user = (UserSession)userList.get(userIndex);
			user.removeAttribute(idAttribute);
		}
		else
		   Common.error("Remove attribute : Can't find user "+idUser);
	}

	/**
	 * remove the attribute from the session object
	 *
	 * @param session the http session
	 * @param idUser the user id
	 * @param idAttribute the attribute id
	 */
	public void removeAttribute(HttpSession session, String idUser, String idAttribute)
	{
		session.removeAttribute(idAttribute);
		removeAttribute(idUser,idAttribute);
	}

	/**
	 * return the userinfos grid
	 *
	 * @param idUser the user id
	 * @return the result set of the user infos
	 */
	public ResultSet getUserInfos(String idUser)
	{
		 ResultSet irsUserInfo = new IsisResultSet() ;
	     try
		 {
		 	irsUserInfo = Common.query("select * from t_user us,t_company comp where us.id_user= ?  and comp.lien_banque=us.lien_banque ",new String[]{idUser}) ;
		 }
		 catch(Exception e)
		 {
		    Common.error("Error getting User informations : "+e.toString()) ;
		 }
		 return(irsUserInfo) ;
	}

	/**
	 * does the user has the rights
	 *
	 * @param groupRightsList the group list of the user
	 * @param right the right id
	 * @param level the right level
	 * @return true or false
	 */
	public boolean isAllowed(IsisResultSet groupRightsList,String right, String level)
	{
		boolean allowed = false ;

		int found = groupRightsList.search("id_user_right",right)  ;
		if(found > 0)
		{
			groupRightsList.moveTo(found) ;
			if(groupRightsList.getString("id_user_right_level").compareTo(level)<=0)
				allowed = true ;
			else
				allowed = false ;
		}
		else
			allowed = false ;
		return(allowed) ;
	}

	/**
	 * Does the application needs to keep this attribute ?
	 *
	 * @param attributeName the attribute name to test
	 * @return  true or false
	 */
	private boolean keepAttribute(String attributeName)
	{
		boolean keep = false ;
		if(!attributeName.startsWith("JFreeChart") &&
           !attributeName.startsWith("resource") &&
		   (!attributeName.endsWith("Bean") || attributeName.equals("inputBean")) &&
		   !attributeName.endsWith("Controller") &&
           !attributeName.equals("idUser") )
		   keep = true ;

        return(keep) ;
	}

	/* ===== MESSAGES ENTRE SERVLETS ===== */

	/**
	 * post a message to the admin user
	 *
	 * @param  attribute name of the message
	 * @param  value the message
	 * @return boolean
	 */
	public boolean msgPost(String attribute, Object value)
	{
		setAttribute("admin", attribute, value);
		return false;
	}
	/**
	 * return the message of the admin user
	 *
	 * @param attribute name of the message to return
	 * @return Object
	 */
	public Object msgGet(String attribute)
	{
		return getAttribute("admin", attribute);
	}

	/**
	 * delete the message of the admin user
	 *
	 * @param attribute name of the message to delete
	 */
	public void msgDel(String attribute)
	{
		removeAttribute("admin", attribute);
	}

	/**
	 * return the message in html in the admin user
	 *
	 * @param attribute name of the message
	 * @return String
	 */
	public String msgHtml(String attribute)
	{
		StringBuffer html = new StringBuffer();

		try
		{
			ResultSet message= (ResultSet)getAttribute("admin", attribute);
		  // rewind to the first row
			 message.moveTo(0);
			 while(message.next())
			 {
				 html.append("["+message.getString("user","")+"] = "+message.getString("message","")+" - "+message.getString("date","")+"<br>");
			 }
		 }catch(RuntimeException e)
		  {
		   Common.logWarning(Common.LOG_ISIS,"No message attribute found...("+attribute+")");
		  }
			return html.toString();
	}
}
