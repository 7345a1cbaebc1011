package isis.tools.structuredefs;

import java.io.Serializable;

/**
 * Named value stored as a session object.
 */
public class SessionAttribute implements Serializable{
    /**
     * Creates an attribute with its name and value.
     */
    public SessionAttribute(String attributeName,Object newValue) {
        // The value must be Serializable too, or serializing the attribute fails.
        name=attributeName;
        value=newValue;
    }
    
    /**
     * Attribute name 
     */
    public String name;
    
    /**
     * Object 
     */
    public Object value;
    
}
