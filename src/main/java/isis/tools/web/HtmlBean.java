/*
 * Keeps a JSP writer and session for page output, and looks up a user's language code in t_user.
 */
package isis.tools.web;

import isis.common.Common;

import javax.servlet.jsp.JspWriter;

public class HtmlBean {
    
    private SessionJBean session;
    private JspWriter out;
    
    public String getLanguage(String user) {
        
        String lang=Common.getValueOf("select id_language from t_user where id_user=? ",user);
        // An empty lookup result falls back to French, so callers always get a non-empty code.
        if (lang.equals("")) lang="fr";
        return lang;
    }
    
    public JspWriter getOut() {
        return out;
    }
    
    public void setOut(JspWriter out) {
        this.out = out;
    }
    
    public SessionJBean getSession() {
        return session;
    }
    
    public void setSession(SessionJBean session) {
        this.session=session;
    }
    
}
