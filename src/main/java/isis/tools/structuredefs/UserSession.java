package isis.tools.structuredefs;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

/**
 * This simple class holds the data of a user session.
 *
 */
public class UserSession implements Serializable {

    // holds the user id, ip address, session attributes and session date
    public String userId = "";
    public String ipAddress = "?.?.?.?";
    public Vector attributeList = new Vector();;
    /**
     * This is set when the session object is created.
     */
    public Date sessionDate = new Date();

    public UserSession( String newUserId, String newIpAddress ) {
    	userId = newUserId;
    	ipAddress = newIpAddress;
    }

    /**
     * Attribute names are unique. An attribute with an existing name replaces the old entry and
     * keeps its position in the list.
     */
    public void addAttribute( SessionAttribute attr ){
        // see if attribute already exists
        int search = searchAttribute( attr.name );
        if ( search != -1 ) {
        	// replace old value with new one
            attributeList.set( search, attr );
        }else {
        	// add new attribute
            attributeList.addElement( attr );
        }
    }

    public void removeAttribute( String attributeName ){
    	// see if attribute already exists
        int search = searchAttribute( attributeName );
        if ( search!= -1 ) {
            attributeList.removeElementAt( search );
        }
    }
    
    /**
     * Internal use only.
     */
    private int searchAttribute( String attributeName ){
        SessionAttribute attr = null;
        for ( int i=0; i < attributeList.size(); i++ ) {
            attr = (SessionAttribute) attributeList.get( i );
            // Names are compared case-sensitively, and the first match is returned.
            if ( attr.name.equals( attributeName ) ) {
                return i;
            }
        }
        return -1;
    }

}
