package isis.tools.web;

import isis.DefaultParameters;
import isis.common.Common;

import java.io.Serializable;

/**
 * Session of a web user: the user and the company used, with the company's encoding and
 * translations. Without a company set, the default company is used.
 */
public class SessionJBean implements Serializable {

    private String idUser = "";
    private String idUsedCompany = null;

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setIdUsedCompany(String idUsedCompany) {
        this.idUsedCompany = idUsedCompany;
    }

    private DefaultParameters getParameters() {
        return DefaultParameters.getInstance(idUsedCompany != null ? idUsedCompany : Common.getUsedCompany(null));
    }

    public String getEncoding() {
        return getParameters().ENCODING;
    }

    public String translate(String key) {
        return Common.getResString(Common.getResourceBundle(getParameters().DEFAULT_LANGUAGE), key);
    }
}
