/*
 * Static helpers for the web tier. They read per-session settings with fallback to company
 * defaults, read and sanitize request parameters, manage cookies, log, encrypt with AES, read
 * property-file keys and run JDBC queries through a JNDI DataSource. Session settings chain
 * through getUsedCompany, so the company held in the session picks which DefaultParameters
 * instance supplies each default. Database reads go through query and isisQuery, which bind every
 * parameter as a string and close the statement and connection before rethrowing a stored failure.
 * queryPS and getValueOf wrap query and turn errors into empty results. Output encoding is
 * delegated to ESAPI, and tag stripping to Jsoup with an empty whitelist.
 */
package isis.common;

import at.favre.lib.crypto.bcrypt.BCrypt;

import isis.DefaultParameters;
import isis.tools.app.files.PropertyFile;
import isis.tools.structuredefs.IsisDate;
import isis.tools.structuredefs.IsisResultSet;
import isis.tools.structuredefs.ResultSet;
import isis.tools.web.DatabaseUpdate;
import isis.tools.web.SessionJBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.sql.DataSource;

import org.apache.commons.codec.binary.Base64;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * Every member is static, so callers use the class without instances; replace, rTrim and the
 * debugJb/debugWf loggers are inherited from BasicFuncs.
 */
public class Common extends BasicFuncs  {

  /**
   * Logger index passed to debugJb; getLoggerName maps it to "LOGISIS", which is also the name
   * chosen for any other index.
   */
  public static final int LOG_ISIS = 1;

  /**
   * Reinterprets text by encoding with one charset and decoding with another, e.g. "é" as UTF-8
   * gives two bytes that decode under ISO-8859-1 to the two characters "Ã©". An unknown charset
   * name or a null value lands in the catch and returns the input unchanged.
   */
  public static String encodeStr(String value, String fromEncoding, String toEncoding) {
    try {
        return new String( value.getBytes(fromEncoding), toEncoding );
    } catch ( Exception e ) {
        return value;
    }
  }


  /**
   * The session attribute wins; otherwise the default comes from the DefaultParameters instance of
   * the session's company, and a null session falls through to the default company.
   */
  public static String getContentType(HttpSession session) {
      if ( session != null && session.getAttribute("contentType") != null ) {
        return (String) session.getAttribute("contentType");
      } else {
          return DefaultParameters.getInstance(getUsedCompany(session)).CONTENT_TYPE;
      }
  }

  public static String getEncoding(HttpSession session) {
      if ( session != null && session.getAttribute("encoding") != null ) {
        return (String) session.getAttribute("encoding");
      } else {
          return DefaultParameters.getInstance(getUsedCompany(session)).ENCODING;
      }
  }

  /**
   * Root of the fallback chain used by the other getters; the default company is read from the
   * no-argument DefaultParameters instance rather than a company-specific one.
   */
  public static String getUsedCompany(HttpSession session) {
      if (session != null && session.getAttribute("idUsedCompany") != null) {
          return (String) session.getAttribute("idUsedCompany");
      } else {
          return DefaultParameters.getInstance().DEFAULT_COMPANY;
      }
  }

  /**
   * Returns "" rather than null when no user is stored, which getUser(request) relies on to detect
   * the missing user.
   */
  public static String getUser(HttpSession session) {
    if ( session != null && session.getAttribute("idUser") != null ) {
      return(String) session.getAttribute("idUser");
    } else {
      return "";
    }
  }

  /**
   * request.getSession() creates a session when none exists. The result is never empty: it is the
   * session user, the cookie user, or "unknown".
   */
  public static String getUser(HttpServletRequest request) {
    String idUser = getUser(request.getSession());

    // No user in session: fall back to the encrypted "id|..." cookie
    if ( idUser.equals(""))  {
      String cookieValue = getCookie(request,"isisCookie");
      // The cookie must hold text produced by encrypt with this same key string, in the form
      // "u42|..."; everything before the first '|' (here "u42") is taken as the user id. A failed
      // decryption yields 64 NUL characters, which contain no '|', so the user becomes "unknown".
      String cookieValueDec = decrypt(cookieValue,"REPLACE_WITH_KEY");
      if ( cookieValueDec != null && cookieValueDec.indexOf("|") >= 0) {
        idUser = cookieValueDec.substring(0, cookieValueDec.indexOf("|"));
      }  else {
        idUser="unknown";
      }
    }
    return idUser;
  }


  /**
   * Ignores any per-user setting and always returns the company's default stylesheet.
   */
  public static String getUserCSS(HttpSession session) {
    return DefaultParameters.getInstance(getUsedCompany(session)).DEFAULT_CSS;
  }



  public static String getLanguage(HttpSession session) {
    if ( session != null && session.getAttribute("idLanguage") != null ) {
      return(String) session.getAttribute("idLanguage");
    } else {
        return DefaultParameters.getInstance(getUsedCompany(session)).DEFAULT_LANGUAGE;
    }
  }

  public static String getDateFormat(HttpSession session) {
      if ( session != null && session.getAttribute("dateFormat") != null ) {
        return(String) session.getAttribute("dateFormat");
      } else {
          return DefaultParameters.getInstance(getUsedCompany(session)).DEFAULT_DATEFORMAT;
      }
  }


  /**
   * The session must not be null. The bundle is built once and cached in the session, so a later
   * change of "idLanguage" has no effect until the "resourceBundle" attribute is removed. The
   * locale carries only a language and an empty country.
   */
  public static ResourceBundle getResourceBundle(HttpSession session) {
    if ( session.getAttribute("resourceBundle") != null ) {
      return( (ResourceBundle) session.getAttribute("resourceBundle"));
    } else {
      System.out.println("LANG : " + getLanguage(session));
      ResourceBundle res=ResourceBundle.getBundle("isis/resources/isisResources", new Locale(getLanguage(session), ""));
      session.setAttribute("resourceBundle",res);
      return( res);
    }
  }

  /**
   * Looks up the request parameter, then the request attribute, then the default. Found values
   * pass through Jsoup.clean with no allowed tags, so "<b>x</b>" becomes "x" and "&" becomes
   * "&amp;". The default is returned uncleaned, and an empty parameter returns "" rather than the
   * default.
   */
  public static String getDefParameter(HttpServletRequest request, String parameter, String defValue) {
    String retval = request.getParameter(parameter);

    if ( retval != null) {
        retval = Jsoup.clean( retval, Whitelist.none());
    }


    if ( retval != null)
      return retval;
    else {
        retval = (String) request.getAttribute(parameter);
        if ( retval != null) {
            retval = Jsoup.clean( retval, Whitelist.none());
        }
        if ( retval != null)
          return retval;
        else
          return defValue ;
    }
  }

  /**
   * Raw variant: no Jsoup cleaning and no fallback to request attributes.
   */
  public static String getDefParameterSL(HttpServletRequest request, String parameter, String defValue) {
    String retval = request.getParameter(parameter);
    if ( retval == null) {
      retval=defValue;
    }
    return retval;
  }

  /**
   * Typed variant: a found parameter or attribute is run through formatParameter, while the
   * default is returned as given.
   */
  public static String getDefParameter(HttpServletRequest request, String parameter, String defValue, String type, int length) {
    String retval = request.getParameter(parameter);
    if ( retval != null) {
      return formatParameter(retval,defValue,type,length,parameter);
    }
    else {
      retval = (String) request.getAttribute(parameter);
      if ( retval != null)
        return formatParameter(retval,defValue,type,length,parameter);
      else
        return defValue;
    }
  }

  /**
   * The stored hash comes from getValueOf, which yields "" when the user is missing or the query
   * fails, so both cases give false. verifyStrict also rejects hashes whose version prefix is not
   * 2y. Any exception, such as a null password, leaves the result false.
   */
  public static boolean chkPassword(String idUser, String password) {

    boolean ok=false;

    try {
      if ( !Common.getValueOf("select password from t_user where id_user=?",idUser).trim().equals("")) {
        ok = BCrypt.verifyer(BCrypt.Version.VERSION_2Y).verifyStrict(password.toCharArray(), Common.getValueOf("select password from t_user where id_user=?",idUser).toCharArray()).verified;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return(ok);

  }

  /**
   * Order matters: clean, check for blank, truncate, then apply the type rule. DATE and INT
   * re-parse the raw value, not the cleaned or truncated one, so the length limit does not bind
   * them. Types compare case-insensitively, and an unknown type gets only cleaning and truncation.
   */
  public static String formatParameter(String retval, String defValue, String type, int length, String parameter) {
    String retour="";

    retour=retval;

    retour=Jsoup.clean( retour, Whitelist.none());

    // Blankness is tested on the raw value, so "   " returns defValue.
    if (retval.trim().equals("")) return defValue;

    // Length counts characters after cleaning, so each "&" costs five characters once it has
    // become "&amp;".
    if (length > 0 && retour.length() > length) retour=retour.substring(0, length);

    if ( type.toUpperCase().equals("DATE")) {
      IsisDate dt = new IsisDate(retval,"dd/MM/yyyy");
      retour = dt.toString("dd/MM/yyyy");
    }

    // Normalizes the number, e.g. "007" gives "7"; "12a" or " 5" fail to parse and give defValue.
    if ( type.toUpperCase().equals("INT")) {
      try
      {
        retour = String.valueOf(Integer.parseInt(retval));
      }
      catch(NumberFormatException nfe)
      {
        retour = defValue;
      }
    }

    // Works on the cleaned text: "a&b" is cleaned to "a&amp;b", losing "&amp" gives "a;b", and
    // removing ";" gives "ab".
    if ( type.toUpperCase().equals("STRING")) {
      retour = replace("&amp", "", retour);
      retour = replace("&", "", retour);
      retour = replace(";", "", retour);
    }

    // Only checks that the value parses; a parsable value keeps its cleaned, truncated text
    // unchanged.
    if ( type.toUpperCase().equals("FLOAT")) {
      try
      {
        Float.parseFloat(retval);
      }
      catch(NumberFormatException nfe)
      {
        retour = defValue;
      }
    }
    if  (type.toUpperCase().equals("STRICT_STRING")) {
        // Keeps word characters, whitespace, hyphens and underscores, then trims.
        retour=retour.replaceAll("[^\\w\\s\\-\\_]", "").trim();
    }
    return retour;
  }

  /**
   * Parses the raw query string itself and always decodes as UTF-8, whatever encoding the
   * container used. The first pair with a value wins. "x=" is skipped because its split has one
   * part, and "x=a=b" returns "a". The name is compared undecoded, no Jsoup cleaning is applied,
   * and a malformed escape such as "%zz" makes URLDecoder throw IllegalArgumentException.
   */
  public static String getDefParameterUTF8(HttpServletRequest request, String parameter, String defValue) {

    String queryString = request.getQueryString();
    if ( queryString == null ) return defValue;

    String[] parts = queryString.split("&");
    for(int i=0; i < parts.length; i++){
      String[] pair = parts[i].split("=");
      if((pair.length > 1) && pair[0].equals(parameter)) {
       return decodeUrlValue(pair[1],"UTF-8");
      }
    }
    return defValue;
  }


  /**
   * The value is Jsoup-cleaned first, and the default is a string parsed the same way; any
   * non-numeric result gives -1, which cannot be told apart from a real -1.
   */
  public static int getIntParameter(HttpServletRequest request, String parameter, String defValue) {
      try
    {
      return( Integer.parseInt(Common.getDefParameter(request, parameter, defValue)));
    }
    catch(NumberFormatException nfe)
    {
      return(-1);
    }
  }

  /**
   * The session must be non-null, and a non-String attribute fails the cast with
   * ClassCastException.
   */
  public static String getDefAttribute(HttpSession session, String parameter, String defValue) {
    String retval = (String) session.getAttribute(parameter);
    if ( retval != null)
      return retval;
    else
      return defValue;
  }

  /**
   * Same -1 convention as getIntParameter, applied to session attributes.
   */
  public static int getIntAttribute(HttpSession session, String parameter, String defValue) {
    try
    {
      return( Integer.parseInt(Common.getDefAttribute( session, parameter, defValue)));
    }
    catch(NumberFormatException nfe)
    {
      return(-1);
    }
  }

    /**
     * Creates a session if needed and stores "/isis" on first use, so later calls read the cached
     * value.
     */
    public static String getIsisRoot( HttpServletRequest request ) {

      HttpSession session = request.getSession();
      String isisRoot = (String) session.getAttribute("isisRoot");
      if ( isisRoot == null ) {
        isisRoot = "/isis";
        session.setAttribute("isisRoot",isisRoot);
      }
      return isisRoot;
    }

    public static DataSource getCache( ) {
      // Resolves to the JNDI name "java:/MySqlDS", which query and isisQuery use for every
      // connection.
      return getCache("MySqlDS");
    }

    /**
     * Looks up "java:/" plus the given name; on failure it logs and returns null.
     */
    public static DataSource getCache( String cacheName ) {

        DataSource cache=null;
        try {
          InitialContext ctx = new InitialContext();
          cache = (DataSource) ctx.lookup("java:/" + cacheName);
        } catch (Exception ex) {
          error("Error getting \"isistms\" connection cache" );
        }
        return cache;
    }


  /**
   * Cookie names match case-insensitively and the first match wins; null is returned when the
   * request has no cookies or none matches.
   */
  public static String getCookie(HttpServletRequest request, String cookieName) {

    Cookie[] cookies = request.getCookies();

    if (cookies != null) {
      for (int i = 0; i < cookies.length; i++) {
        if (cookies[i].getName().equalsIgnoreCase(cookieName)) {
          return cookies[i].getValue();
        }
      }
      return null;
    } else {
      return null;
    }

  }

  /**
   * Only the first matching cookie is expired. Cookies read from a request carry no path, so the
   * path is set to "/isis"; the browser removes the cookie only if this matches the path it was
   * created with.
   */
  public static void deleteCookie(HttpServletRequest request, HttpServletResponse response, String cookieName) {

    Cookie[] cookies = request.getCookies();
    if (cookies != null) {
      for (int i = 0; i < cookies.length; i++) {
        if (cookies[i].getName().equalsIgnoreCase(cookieName)) {
          Cookie tmpcookie = cookies[i];
          tmpcookie.setMaxAge(0);
          tmpcookie.setPath("/isis");
          response.addCookie(tmpcookie);
          return;
        }
      }
    } else {
      return;
    }
  }

    /**
     * A max age of -1 makes a browser-session cookie, discarded when the browser closes.
     */
    public static void createCookie(HttpServletRequest request, HttpServletResponse response, String cookieName, String cookieValue, String path) {
        int expiryTime=-1;


        Cookie cookie = new Cookie(cookieName, cookieValue);

        cookie.setMaxAge(expiryTime);
        cookie.setPath(path);

        response.addCookie(cookie);

    }

      /**
       * Resolves through the default InitialContext using only lookup; a NamingException is logged
       * and null is returned.
       */
      public static Object getEJB(String jaguarUrl, String lookup ) {
        Object ejbHome = null;

        try {
          InitialContext ctx = new InitialContext();
          ejbHome = ctx.lookup(lookup);

        } catch (NamingException e) {
          error("Common.class - Unable to lookup: " + jaguarUrl + " - " + lookup + e.getMessage());
        }

        return ejbHome;
      }


      public static void debug( String msg ) {

        // Picks the logger by whether the "jboss.home.dir" system property contains "JBOSS", a
        // case-sensitive match.
        if ( System.getProperty("jboss.home.dir").contains("JBOSS")) {
          debugJb.debug(msg);
        }  else {
          debugWf.debug(msg);
        }

      }

      public static void error(String msg) {

        // Always goes to debugJb, unlike debug, which may use debugWf.
        debugJb.logError(LOG_ISIS,msg);

      }

          /**
           * error.jsp reads the message from the "exception" request attribute. If forwarding
           * fails, for instance because the response is already committed, the failure is only
           * logged.
           */
          public static void jspError(HttpServletRequest request, HttpServletResponse response,String errorMsg) {

            try {


                request.setAttribute("exception", new Exception(errorMsg));
                request.getRequestDispatcher( "/common/error.jsp").forward(request, response);

            }catch (Exception ex) {
                 error("jspError Exception : " + ex.toString());
            }
          }

      /**
       * getContext(webApp) obtains another web application's context, so this checks whether uri
       * exists as a resource in that application; an IOException counts as not found.
       */
      public static boolean checkUri( Servlet myServlet, String webApp, String uri) {

        ServletContext context = myServlet.getServletConfig( )
                .getServletContext()
                .getContext(webApp);

          debugJb.logDebug(LOG_ISIS,"checking url : " + webApp + uri);

        try {
            if (context.getResource(uri) != null) {
              debugJb.logDebug(LOG_ISIS,"uri found");
                return true;
            } else {
              debugJb.logDebug(LOG_ISIS,"uri not found");
                return false;
            }

        } catch (IOException ex) {

            error("checkUri : " + ex.toString());

            return false;
        }
    }

    public static String getJagAddress() {
      return "";
    }

    /**
     * Caches the address in the session on first use, so later calls skip getJagAddress.
     */
    public static String getJagAddress(HttpSession session) {
        if ( session.getAttribute("jagAddress") != null ) {
          return(String) session.getAttribute("jagAddress");
        } else {
          String jagAddress = getJagAddress();
          session.setAttribute("jagAddress",jagAddress);
          return(jagAddress);
        }
    }

  /**
   * Appends the query and then percent-encodes only '?', '=' and '&' across the whole string, e.g.
   * ("page.jsp","a=1&b=2") gives "page.jsp%3Fa%3D1%26b%3D2", usable as a single parameter value;
   * other characters stay as they are. A null or empty query returns url unchanged.
   */
  public static String createEncodedUrl(String url, String query) {

    String retval = url;

    if (query != null ) {
      if (!query.equals("")) {
        retval = retval + "?" + query;
        retval = replace("?", "%3F", retval);
        retval = replace("=", "%3D", retval);
        retval = replace("&", "%26", retval);
      }
    }

    return retval;
  }


  /**
   * Passes a null session so the default company is used; the delegate always returns "".
   */
  public static String getTranslation(String table, String code, String language) {
      return getTranslation(getUsedCompany(null),table,code,language);
  }

  @Deprecated
  public static String getTranslation(String idCompany, String table,String code,String language) {
      return("");
  }


  /**
   * Returns "USER_NAME USER_FIRST_NAME" joined by a space for the first matching row; a missing
   * row or any error gives "".
   */
  public static String getUserName(String idCompany, String idUser) {
    String result="";

    try {
      ResultSet rs = queryPS("SELECT * FROM t_user WHERE id_company=? AND id_user=?",new String[] {idCompany,idUser});
      if ( rs.next()) {
        result=rs.getString("USER_NAME") + " " + rs.getString("USER_FIRST_NAME");
      }
    } catch (Exception e) {

    }
    return result;
  }


  public static String getDefaultWarehouse(String company) {
        return DefaultParameters.getInstance(company).DEFAULT_WAREHOUSE;
  }


  /**
   * Builds an SQL literal. An empty value becomes unquoted null when the type starts with "time",
   * equals "date", or the field name starts with "ID" in any case. So ("", "varchar", "idArt")
   * gives "null", ("", "varchar", "name") gives "''", and every other value is wrapped in single
   * quotes as it stands.
   */
  public static String getStringOrNull(String value, String type,String fieldName) {
      if ( (value.equals("") && (type.startsWith("time") ||
                                 type.equals("date") ||
                                 fieldName.toUpperCase().startsWith("ID"))) ) {
          return "null";
      } else {
          return "'" + value + "'";
      }
  }

  /**
   * Every index, known or not, maps to "LOGISIS".
   */
  private static String getLoggerName(int loggerIdx) {

    String retval;

    switch (loggerIdx) {

    case LOG_ISIS:  retval = "LOGISIS";     break;

    default: retval = "LOGISIS";

    }

    return retval;

  }

  /**
   * All four level methods forward to debug whatever loggerIdx is, so levels are not
   * distinguished.
   */
  public static void logDebug(int loggerIdx, String message) {
      debug(message);
  }

  public static void logInfo(int loggerIdx, String message) {
      debug(message);
  }

  public static void logWarning(int loggerIdx, String message) {
      debug(message);
  }

  public static void logError(int loggerIdx, String message) {
      debug(message);
  }

  /**
   * Logs only the throwable's toString, without its stack trace, through debug rather than error.
   */
  public static void error(int loggerIdx, Throwable e) {

      debug( e.toString());

  }

  /**
   * Form encoding, so a space becomes "+"; an unsupported charset name prints the trace and
   * returns "".
   */
  public static String encodeUrlValue(String value, String charset) {
        String encodedValue = "";
        try {
            encodedValue = URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedValue;
    }

    /**
     * Form decoding, so "+" becomes a space; an unsupported charset returns "".
     */
    public static String decodeUrlValue(String encodedString, String charset) {
        String decodedValue = "";
        try {
            decodedValue = URLDecoder.decode( encodedString, charset );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
        return decodedValue;
    }

    /**
     * Creates a new isis.tools.web.HtmlBean by reflection on each call. It injects the session and
     * writer through setSession and setOut when those methods exist, then invokes the public
     * method matching the name and parameter types. Only a missing target method propagates,
     * rethrown as NoSuchMethodException. Every other failure is logged and gives null, so null
     * also signals failure.
     */
    public static Object invokeBeanMethod(String method, Class[] params, Object[] args, SessionJBean sb, JspWriter out) throws NoSuchMethodException {

      Object retval = null;

      try {

        Class beanClass = Class.forName("isis.tools.web.HtmlBean");
        Object myBean = beanClass.newInstance();
        try {
            Method m = beanClass.getMethod("setSession", new Class[]{SessionJBean.class});
            m.invoke(myBean, sb);
        } catch (Exception e) {
            System.out.println("Pas de methode setSession");
        }

        try {
            Method m = beanClass.getMethod("setOut", new Class[] {JspWriter.class});
            m.invoke(myBean, out);
        } catch (Exception e) {
            System.out.println("Pas de methode setWriter");
        }


        Method m = beanClass.getMethod(method, params);
        retval = m.invoke(myBean, args);



      } catch (SecurityException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (IllegalArgumentException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (ClassNotFoundException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (NoSuchMethodException e) {
          System.out.println("Methode : " + method + " - non trouv\u00e9e ");
          throw new NoSuchMethodException("no such method or error in " + method);
      } catch (IllegalAccessException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (InvocationTargetException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (InstantiationException e) {
        logError("Error executing " + method + " : " + e.getMessage());
      } catch (Exception e) {
        logError("Generic Error executing " + method + " : " + e.getMessage());
      }

      return retval;
    }


    /**
     * Returns "" for an unknown user. Otherwise it returns a random 130-bit number in base 32 (up
     * to 26 characters). It stores in birt_sha the database's SHA2 of that number followed by the
     * current "yyyy-MM-dd HH:mm" time. With MySQL's SHA2, length 0 means SHA-256. Because the hash
     * covers the minute-precision time, the returned token alone does not reproduce it.
     */
    public static String birtSecure( String idUser ) {

        DatabaseUpdate db = new DatabaseUpdate();

        ResultSet rs = Common.queryPS("select * from t_user where id_user=?",idUser);
        if ( rs.getRowCount() == 0 ) {
            return "";
        }

        SecureRandom random = new SecureRandom();
        String randomString = new BigInteger(130, random).toString(32);

        IsisDate dt = new IsisDate();
        String ts = dt.toString("yyyy-MM-dd HH:mm");
        String message = randomString + ts;
        String birtSha = Common.getValueOf("select sha2(?,0)",message);
        // setString acts on the current row, so the cursor moves to the first row before the
        // change and back to before-first before the result set goes to DatabaseUpdate.
        rs.moveTo(1);
        rs.setString("birt_sha", birtSha);
        rs.moveTo(0);
        db.update("t_user",rs);

        return(randomString);

    }

    /**
     * Plain "AES" uses the provider's default mode and padding. The key's UTF-8 bytes must be 16,
     * 24 or 32 long, or initialization throws. The plaintext uses the platform charset, which
     * decrypt mirrors with new String.
     */
    public static String encrypt(String plainText, String encryptionKey) throws Exception {

        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, encryptionKey);

        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes());

        return Base64.encodeBase64String(encryptedBytes);

    }

    /**
     * Decrypt failures are printed, not thrown, and the result is then the untouched 64-byte zero
     * buffer turned into 64 NUL characters.
     */
    public static String decrypt(String encrypted, String encryptionKey) {

        byte[] plainBytes = new byte[64];
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, encryptionKey);
            plainBytes = cipher.doFinal(Base64.decodeBase64(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String(plainBytes);

    }

    /**
     * A fresh Cipher per call means no Cipher instance is shared between concurrent callers.
     */
    private static Cipher getCipher(int cipherMode, String encryptionKey) throws Exception {

        String encryptionAlgorithm = "AES";
        SecretKeySpec keySpecification = new SecretKeySpec(
                encryptionKey.getBytes("UTF-8"), encryptionAlgorithm);
        Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
        cipher.init(cipherMode, keySpecification);
        return cipher;

    }

    /**
     * getDomain, getProtocol, getPort and getEsapiRessources read unencrypted keys from
     * "parametres.properties" through getKey.
     */
    public static String getDomain() {
        return(getKey("parametres.properties","domain",false));
    }

    public static String getProtocol() {
        return(getKey("parametres.properties","protocol",false));
    }

    public static String getPort() {
        return(getKey("parametres.properties","port",false));
    }

    public static String getEsapiRessources() {
        return(getKey("parametres.properties","EsapiRessources",false));
    }

    /**
     * When useEncryption is set, the stored value is decrypted with the same fixed key as the
     * session cookie. If the file does not exist, a new one is written holding the key with an
     * empty value, and "" is returned; other IO errors also return "".
     */
    public static String getKey(String path, String key, boolean useEncryption) {

        String retour="";
        String decryptionKey = "REPLACE_WITH_KEY";
        PropertyFile props;

        try {
            props = new PropertyFile(path);
            if ( useEncryption) {
                retour=decrypt(props.getProperty(key),decryptionKey);
            } else {
                retour=props.getProperty(key);
            }
        } catch (FileNotFoundException e) {
            Properties myProps = new Properties();
            myProps.setProperty(key,retour);
            try {
                PropertyFile.saveProperties(myProps, path, "Parametrage");
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return retour;
    }

    /**
     * Fixed one-column list named "table", rewound to before the first row so callers can iterate
     * with next().
     */
    public static ResultSet getAutorisedTables() {
        ResultSet rs = new ResultSet();
        rs.setColumnNames("table");
        rs.addRow("T_COMPANY");
        rs.addRow("VIDANGES");
        rs.addRow("TYPE_PALETTE");
        rs.addRow("CAT_ARTICLE");
        rs.addRow("CAT_FOURN");
        rs.addRow("CAT_ASSO");
        rs.addRow("MOUV");
        rs.addRow("CAT_ALIMENTAIRE");
        rs.moveTo(0);
        return rs;
    }

    /**
     * Uses the first column of each row as bind values in row order: getCurrentRow is 1-based, so
     * rows 1..3 fill data[0..2]. SQL errors give an empty ResultSet.
     */
    public static ResultSet queryPS( String sql,  ResultSet rsData) {
        ResultSet rs = new ResultSet();
        String[] data;

        data = new String[rsData.getRowCount()];

        rsData.moveTo(0);
        while ( rsData.next()) {
            data[rsData.getCurrentRow()-1] = rsData.getString(1);
        }

        try {
            rs = query(sql,data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rs;
    }


    public static ResultSet queryPS( String sql) {
        ResultSet rs = new ResultSet();
        try {
            rs = query(sql, new String[0]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }


    public static ResultSet queryPS( String sql, String data) {
        ResultSet rs = new ResultSet();
        try {
            rs = query(sql,new String[] {data});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static ResultSet queryPS( String sql, String[] data) {
        ResultSet rs = new ResultSet();
        try {
            rs = query(sql,data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Opens a connection from getCache, binds each value with setString, logs the query, and
     * copies the rows into an IsisResultSet. A SQL failure is held until the statement and
     * connection are closed and then rethrown. A close error is only printed.
     */
    public static ResultSet query( String sql, String[] data) throws SQLException {

        PreparedStatement statement = null ;
        IsisResultSet rs = new IsisResultSet ();
        Connection con = null;
        SQLException failure = null;

        String echo = sql;

        try {
           con = getCache().getConnection();
        } catch (SQLException e) {
           throw new SQLException("Cannot get a connection to the database " + e.toString()) ;
        }

        try {

            statement = con.prepareStatement (sql) ;

            if ( data.length > 0 ) {
                for( int i=1; i<=data.length; i++ ) {
                    statement.setString( i, data[i-1] );
                    // The logged text substitutes each '?' in turn with the quoted value;
                    // quoteReplacement keeps '$' and '\' in values from being read as group
                    // references. Only the log uses this text.
                    echo = echo.replaceFirst("\\?", "'" +Matcher.quoteReplacement(data[i-1]) + "'");
                }
            }

            debug(echo);
            java.sql.ResultSet rsQ = statement.executeQuery () ;
            rs = new IsisResultSet(rsQ);

        } catch (SQLException e) {
            failure = e;
        }

        try {
            if ( statement != null ) statement.close() ;
            statement = null;
            con.close() ;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if ( failure != null ) throw failure;

        rs.moveTo(0);

        // Strip HTML from every value, restoring only the internal image tags; nulls stay null
        int nbCols = rs.getColumnCount();
        // Values stored as text such as "img src=/isis/images/x.png", without angle brackets,
        // survive cleaning as plain text and are then wrapped in '<' and '>' to form a tag.
        while (rs.next()) {
            for ( int i=1; i<=nbCols; i++) {
                if ( rs.getObject(i) == null ) continue;
                rs.setString(i, Jsoup.clean( rs.getString(i), Whitelist.none()));
                if ( rs.getString(i).startsWith("img src=/isis/images/")) {
                    rs.setString(i,"<" + rs.getString(i) + ">");
                }
            }
        }

        // Rewinds after the cleaning pass so the converted result starts before its first row.
        rs.moveTo(0);

        return rs.toResultSet();

    }

    /**
     * Same connection, binding and closing steps as query, but values are neither cleaned nor
     * rewound, and the IsisResultSet is returned as is.
     */
    public static IsisResultSet isisQuery( String sql, String[] data) throws SQLException {

        PreparedStatement statement = null ;
        IsisResultSet rs = new IsisResultSet ();
        Connection con = null;
        SQLException failure = null;

        String echo = sql + " : ";

        try {
           con= getCache().getConnection();
        } catch (SQLException e) {
           throw new SQLException("Cannot get a connection to the database " + e.toString()) ;
        }

        try {

            statement = con.prepareStatement (sql) ;

            if ( data.length > 0 ) {
                for( int i=1; i<=data.length; i++ ) {
                    statement.setString( i, data[i-1] );
                    echo = echo.replaceFirst("\\?", "'" + Matcher.quoteReplacement( data[i-1] ) + "'");
                }
            }

            debug(echo);
            java.sql.ResultSet rsQ = statement.executeQuery () ;
            rs = new IsisResultSet( rsQ );

        } catch ( SQLException e ) {
            failure = e;
        }

        try {
            if ( statement != null ) statement.close();
            statement = null;
            con.close();
        } catch ( SQLException e ) {
            e.printStackTrace();
        }
        if ( failure != null ) throw failure;


        return( rs );

    }

    /**
     * Returns the first column of the first row, right-trimmed; no row or any error gives "".
     */
    public static String getValueOf(String sql) {

        String retval="";

        try {
            ResultSet rs = queryPS(sql);
            if ( rs != null ) {
                if ( rs.next()) {
                    retval = rTrim(rs.getString(1));
                }
            }
        } catch (Exception e) {

        }

        return retval;
    }

    public static String getValueOf(String sql, String data) {

        String retval="";

        try {
            ResultSet rs = queryPS(sql,data);
            if ( rs != null ) {
                if ( rs.next()) {
                    retval = rTrim(rs.getString(1));
                }
            }
        } catch (Exception e) {

        }

        return retval;
    }


    /**
     * Calls query directly rather than queryPS, but the surrounding catch still turns any
     * SQLException into "".
     */
    public static String getValueOf(String sql, String[] data) {

        String retval="";

        try {
            ResultSet rs = query(sql,data);
            if ( rs != null ) {
                if ( rs.next()) {
                    retval = rTrim(rs.getString(1));
                }
            }
        } catch (Exception e) {

        }

        return retval;
    }

    /**
     * toJS, toHTML and toAttribute pick the ESAPI encoder for the output context: a JavaScript
     * string, HTML body text, or an HTML attribute value.
     */
    public static String toJS(String value) {
        return ESAPI.encoder().encodeForJavaScript(value);
    }

    public static String toHTML(String value) {
        return ESAPI.encoder().encodeForHTML(value);
    }

    public static String toAttribute(String value) {
        return ESAPI.encoder().encodeForHTMLAttribute(value);
    }


    /**
     * URL-encodes through ESAPI; an EncodingException prints the trace and returns "".
     */
    public static String toUrl(String value) {
          try {
          return ESAPI.encoder().encodeForURL(value);
        } catch (EncodingException e) {
          e.printStackTrace();
        }
        return "";
    }



}
