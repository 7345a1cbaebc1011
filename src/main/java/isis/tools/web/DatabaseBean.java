package isis.tools.web;

import isis.DefaultParameters;
import isis.common.Common;
import isis.tools.structuredefs.IsisDate;
import isis.tools.structuredefs.ResultSet;

import java.io.Serializable;
import java.util.ResourceBundle;

import org.owasp.esapi.ESAPI;

public class DatabaseBean implements Serializable {
    
    
    final int UPDATE_ONLY=1;
    final int UPDATE_INSERT=2;
    final int INSERT_ONLY=3;
    
    private String company = DefaultParameters.getInstance().DEFAULT_COMPANY ;
    private String lang=DefaultParameters.getInstance().DEFAULT_LANGUAGE;
    private String dateFormat=DefaultParameters.getInstance().DEFAULT_DATEFORMAT;
    private transient ResourceBundle res=Common.getResourceBundle(lang);
    
    private SessionJBean sessionB = new SessionJBean();
    
    public String getCompany() {
        return this.company;
    }
    public void setCompany(String company) {
        
        this.company = company;
        this.lang=DefaultParameters.getInstance(company).DEFAULT_LANGUAGE;
        this.dateFormat=DefaultParameters.getInstance(company).DEFAULT_DATEFORMAT;
        this.res=Common.getResourceBundle(this.lang);
    }
    
    
    public String generateFormScript (ResultSet data) {
        
        
        return generateFormScript(data,"unknown","001");
    }
    
    public String generateFormScript (ResultSet data, String tableName,String idUser) {
        
        String pkeyList = Common.getValueOf("select group_concat(column_name) from INFORMATION_SCHEMA.columns where table_name= ? and column_key='pri'"  , tableName);
        return  generateFormScript(data, tableName, idUser, pkeyList);
        
    }
    
    public String generateFormScript (ResultSet data, String tableName ,String idUser, String pkeyList) {
        
        
        StringBuffer sb=new StringBuffer();
        
        data.moveTo(0);
        sessionB.setIdUsedCompany(getCompany());
        sessionB.setIdUser(idUser);
        
        if (data.next()) {
            sb.append("\n"+"<script>");
            
            for (int i=1;i<=data.getColumnCount();i++) {
                int accessLevel=2;
                if        (data.getString(i).contains("\n")) {
                    String myString;
                    
                    myString =
                            Common.replace("\r\n", "·", data.getString(i));

                    myString =
                            Common.replace("\n", "·", myString);

                    sb.append("setField('" + data.getColumnName(i) + "', replaceCar('"+ ESAPI.encoder().encodeForJavaScript(myString) +"','·',String.fromCharCode(10)) );\n" );


                }
                
                else {                    

                    String myString = data.getString(i);

                    sb.append("setField('" + data.getColumnName(i).toUpperCase() + "','"+ESAPI.encoder().encodeForJavaScript(myString)+"');\n" );

                                    }
                
                pkeyList=","+pkeyList+",";
                if (pkeyList.indexOf(","+data.getColumnName(i)+",")!=-1 && !data.getString(i,"").equals("")) {
                    sb.append("setReadOnly('" + data.getColumnName(i).toUpperCase() + "');\n");
                }
                
                switch (accessLevel) {
                    case 0: {sb.append("setInvisible('"+data.getColumnName(i)+"');\n");break;}
                    case 1: {sb.append("setReadOnly('"+data.getColumnName(i)+"');\n");break;}
                }
                
            }
            
            
            
            sb.append("</script>");
            
            
            
        }
        
        
        return sb.toString();
        
    }


    /**
     *
     * convertit les caracteres hors ASCII imprimable en sequences \\uXXXX
     *
     * @param input
     */

    public static String convert ( String input )
    {
        StringBuffer ostr = new StringBuffer();

        for ( int i=0; i<input.length(); i++ ) {
            char ch = input.charAt(i);

            if ( (ch<' ') || (ch>'~') ) {

                ostr.append("\\u");

                String hex = Integer.toHexString( input.charAt(i) & 0xFFFF );

                for ( int j=0; j<(4-hex.length()); j++ ) ostr.append("0");

                ostr.append(hex.toLowerCase());
            }

            else ostr.append(ch);
        }

        return new String(ostr);
    }




    /**
     * genere le squelette d'un formulaire de saisie sans AJAX juste avec la possibilite
     * de choisir la table
     * @param tableName String nom de la table
     * @return String code HTML du formulaire de saisie
     */
    
    public String generateForm (String tableName) {
        
        ResultSet data=Common.queryPS("select first * from ?",tableName);
        return generateForm(data,tableName);
        
    }
    
    /**
     * generateForm
     * genere le squelette d'un formulaire de saisie AJAX en fonction de la strucuture d'une table
     * @param tableName String nom de la table
     * @param lang String langage
     * @return String code html du formulaire
     */
    public String generateForm (String tableName, String lang) {
        
        res=Common.getResourceBundle(lang);
        return generateForm(tableName);
        
        
        
    }
    
    /**
     * generateForm genere le squelette d'un formulaire de saisie AJAX en fonction d'une table mise en entree
     * @param data ResultSet table de structure quelconque
     * @param tableName String nom de la table
     * @return String code HTML du formulaire
     */

    public String generateForm (ResultSet data,String tableName) {

        StringBuffer sb=new StringBuffer();

        sb.append("<FORM NAME='tableInput' id='tableInput'><input type='hidden' name='_table' value='"+ESAPI.encoder().encodeForHTMLAttribute(tableName)+"'>");
        sb.append("<TABLE>");

        for (int c = 1 ;c<=data.getColumnCount() ;c++) {
            sb.append(addInputField(data.getColumnName(c), data.getColumnTypeName(c),data.getColumnSize(c),res));
            sb.append("\n");
        }

        sb.append("</TABLE>");

        sb.append("</FORM>");
        sb.append("<P><button type='button' onClick='cancelSaveData()'><img src='/isis/images/imgCancel.gif'></button>"+
                "<button type='button' onClick='saveData()'><img src='/isis/images/imgOk.gif'></button>");
        sb.append("<script>checkKeyboard();</script>\n");
        return sb.toString();


    }


    /**
     *
     * ajoute un champ (input) au formulaire de saisie dynamique genere par generateForm()
     *
     * @param fieldName
     * @param fieldType string,date,timestamp,boolean
     * @param fieldLength
     * @param res
     */

    private String addInputField(String fieldName, String fieldType, int fieldLength, ResourceBundle res) {

        StringBuffer	fieldScript=new StringBuffer();

        fieldName=ESAPI.encoder().encodeForHTML(fieldName.toUpperCase());

        String columnTitle=sessionB.translate("field."+fieldName);

        if (!fieldType.equals("timestamp")) {

            fieldScript.append("<TR id='"+fieldName+"_title'><TD width=50%>");

            if         (fieldType.equals("boolean")) {

                fieldScript.append(columnTitle+"</TD><TD width=50%>"+
                        "<INPUT TYPE=RADIO NAME='"+fieldName+"' id='"+fieldName+"' VALUE=1 />"+
                        Common.getResString(res, "Language.yes")+
                        "<INPUT TYPE=RADIO NAME='"+fieldName+"' VALUE=0 />"+
                        Common.getResString(res, "Language.no"));
                                        }
            else if (fieldType.equals("string")  && fieldName.startsWith("ID_") && !fieldName.equals("ID_COMPANY"))   {

                fieldScript.append(columnTitle+"</TD><TD width=50%><input name='"+fieldName+"' " +
                        "id='"+fieldName+"' maxlength="+fieldLength+" size="+fieldLength+" type=text value=''" +
                        ">");
                                }
            else if (fieldType.equals("string"))  {

                fieldScript.append(columnTitle+"</TD><TD width=50%><input name='"+fieldName+"' id='"+fieldName+"' size="+
                        ((fieldLength<=1)?30:fieldLength)+" maxlength="+((fieldLength>60)?"":fieldLength) + " type=text value=''>");
            }

            else if (fieldType.equals("date"))  {

                fieldScript.append(columnTitle+"</TD><TD width=50%><INPUT name='"+fieldName+"' id='"+fieldName+"' date='yes' " +
                        "type='TEXT' size=12 maxlength=12 value=''"+
                        " onChange=\"checkDate(this,'Erreur de saisie le format correct est '," +
                        ""+"'"+dateFormat+"'"+")\">" +
                        "<BUTTON type=button onclick=\"openWindowCalendar(document.tableInput."+fieldName+".value,'"+dateFormat+"'" +
                        ",window.name,'document.tableInput."+fieldName +"')\"><img src='/isis/images/imgCal.gif'></button>"+
                        "</TD width=50%>");

                                        }
            else {          fieldScript.append(columnTitle+"</TD><TD width=50%><input name='"+fieldName+"' id='"+fieldName+"' maxlength="+fieldLength+" size="+fieldLength+" " +
                    "type=text numeric=yes value=''>");
                                        }

            fieldScript.append("</TD></TR>");
                        }

        return fieldScript.toString();

                }
    
    /**
     * generateOptionList genere une liste de valeurs pour une table
     * en fonction d'une table
     * @param tableName String nom de la table
     * @param codeColumn String champ code
     * @param desColumn String champ description
     * @param filter String critere de selection
     * @return String code HTML de la liste des valeurs
     */
    public String generateOptionList(String tableName, String codeColumn, String desColumn, String filter) {
        
        StringBuffer retval=new StringBuffer("");
        
        ResultSet irs=new ResultSet();
        
        irs=Common.queryPS("SELECT "+codeColumn+", "+desColumn+" FROM "+tableName+
                ((filter!=null && !filter.equals(""))?" WHERE "+filter:"")+
                " ORDER BY 1 ");
        
        while (irs!=null && irs.next()) {
            
            String aValue=irs.getString(1);
            String aOption=irs.getString(1)+" - "+irs.getString(2);
            
            retval.append("  <OPTION VALUE=\""+ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");
            
        }
        
        
        return retval.toString();
        
        
        
    }
    
    /**
     * generateDepotList
     * en fonction d'une societe ajoute une liste des dépots pour cette dite societe
     * @param idUser String code user
     * @param idCompany String code societe
     * @return String code HTML de la liste des valeurs
     */
    
    public String generateDepotList(String idUser, String idCompany)  {
        
        StringBuffer retval=new StringBuffer("");
        ResultSet rs=new ResultSet();
        
        String defDepot=Common.getValueOf("select coalesce(depot,'') as depot from t_user where id_user=? ",idUser).trim();
        
        if  (!defDepot.equals("")) {
            
            rs = Common.queryPS("SELECT id_depot,nom FROM depots where id_depot=? and id_Company=? and actif=1",new String[]{defDepot,idCompany});
            
        }
        
        else {
            
            rs = Common.queryPS("SELECT id_depot,nom FROM depots where id_Company=? and actif=1 order by 1",idCompany);
            if (rs.getRowCount()>1) retval.append("\t<OPTION VALUE=''>?</OPTION>");
        }
        
        
        while (rs!=null && rs.next()) {
            
            String aValue=rs.getString(1);
            String aOption=rs.getString(1)+" - "+rs.getString(2);
            
            retval.append("  <OPTION VALUE=\""+ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");
            
        }
        
        
        return retval.toString();
        
        
        
    }
    
    /**
     * generateDepotListEntree
     * Pour la liste des entrées en stock
     * @param idUser String code user qui fait la demande de récupértion de la liste des dépôts
     * @param idCompany String code de la société liée à l'utilisateur
     * @return String s  de la liste des valeurs
     */

    public String generateDepotListEntree(String idUser, String idCompany)  {
        
        StringBuffer retval=new StringBuffer("");
        ResultSet rs=new ResultSet();
        
        
        rs = Common.queryPS("SELECT id_depot,nom FROM depots where id_Company=? and actif=1 " +
                " union  select dep.id_depot,dep.nom from depots dep where dep.id_company<>?  and actif=1 and dep.id_company<>'bdemo'",
                new String[]{idCompany,idCompany});
        retval.append("\t<OPTION VALUE=''>?</OPTION>");
        
        while (rs!=null && rs.next()) {
            
            String aValue=rs.getString(1);
            String aOption=rs.getString(1)+" - "+rs.getString(2);
            
            retval.append("  <OPTION VALUE=\""+ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");
            
        }
        
        
        return retval.toString();
        
        
        
    }

    /**
     *
     * generateDepotListEntreeVidange
     * Pour la liste des entrées en stock
     *
     * @param idUser String code user qui fait la demande de récupértion de la liste des dépôts
     * @param idCompany String code de la société liée à l'utilisateur
     * @return String de la liste des valeurs
     */

    public String generateDepotListEntreeVidange(String idUser, String idCompany)  {

        StringBuffer retval=new StringBuffer("");
        ResultSet rs=new ResultSet();


        rs = Common.queryPS("SELECT id_depot,nom FROM depots where id_Company=? and actif=1 " +
                " union  select dep.id_depot,dep.nom from depots dep where dep.id_company<>?  and actif=1 and dep.id_company<>'bdemo'",
                new String[]{idCompany,idCompany});
        retval.append("\t<OPTION VALUE=''>?</OPTION>");

        while (rs!=null && rs.next()) {

            String aValue=rs.getString(1);
            String aOption=rs.getString(1)+" - "+rs.getString(2);

            retval.append("  <OPTION VALUE=\""+ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");

        }


        return retval.toString();



    }

    /**
     * generateDepotListEntreeVidange
     * Pour la liste des entrées en stock
     *
     * seuls les depots dont la société a use_vidanges=0 sont pris en compte
     * @param depot String code du dépôt en cours, exclu de la liste
     * @return String de la liste des valeurs
     */

    public String generateDepotListEntreeVidange(String depot)  {

        StringBuffer retval=new StringBuffer("");
        ResultSet rs=new ResultSet();


        rs = Common.queryPS("SELECT id_depot,concat('(' , d.id_company  ,')',' ',nom)  FROM depots d join t_company c on (c.id_company=d.id_company) where id_depot<>? and actif=1 and d.id_company<>'bdemo' and c.use_vidanges=0 order by d.id_company,nom "
                ,new String[]{depot}
                );

        retval.append("\t<OPTION VALUE=''>?</OPTION>");

        while (rs!=null && rs.next()) {

            String aValue=rs.getString(1);
            String aOption=rs.getString(1)+" - "+rs.getString(2);

            retval.append("  <OPTION VALUE=\""+ ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");

        }


        return retval.toString();



    }

    /**
     * generateDepotListSortie
     * Pour la liste des destinataires en sortie de stock
     *  on ne prend que les dépots dont l'id_company <> bdemo et different du dépot en cours
     * @param depot String code du dépôt en cours
     * @return String de la liste des valeurs
     */

    public String generateDepotListSortie(String depot)  {

        StringBuffer retval=new StringBuffer("");
        ResultSet rs=new ResultSet();

        rs = Common.queryPS("SELECT id_depot,concat('(' , id_company  ,')',' ',nom)  FROM depots where id_depot<>? and actif=1 and id_company<>'bdemo' order by id_company,nom "  ,new String[]{depot});

        retval.append("\t<OPTION VALUE=''>?</OPTION>");

        while (rs!=null && rs.next()) {

            String aValue=rs.getString(1);
            String aOption=rs.getString(1)+" - "+rs.getString(2);

            retval.append("  <OPTION VALUE=\""+ESAPI.encoder().encodeForHTML(aValue)+"\">");
            retval.append(ESAPI.encoder().encodeForHTML(aOption)+"</OPTION>\n");

        }


        return retval.toString();



    }

    
    /**
     * dans le cas où data est un ResultSet envoyé pour mise a jour
     * le schema de la table est dérivée des colonnes de cette ligne
     * on ignore les colonnes débutant par un _
     *
     * @param table
     * @param data
     */
    
    public  int update(String table,ResultSet data) {
        
        return update(table,data,UPDATE_INSERT);
        
    }
    
    
    private int update(String table,ResultSet data,int mode) {
        
        int result=0;
        
        data.moveTo(0);
        DatabaseUpdate db=new DatabaseUpdate();
        while (data.next()){
            String sql=this.translateToSQL(table,data,mode);
            
            Common.debug(sql);
            
            if (sql!=null)  result+= db.runUpdate(sql);
        }
        
        
        return result;
        
    }
    
    /**
     * Mise a jour ou insertion des enregistrements quand on a la certitude que
     * le résultset est de la forme d'une table mis a jour ou inserees
     *
     * @param table
     * @param data
     * @param mode type d'operation (UPDATE INSERT)
     */
    public String translateToSQL(String table,ResultSet data, int mode) {
        
        boolean nullValue=false;
        String columns="";
        String values="";
        String cellValue="";
        String dupl="";
        
        String sql="INSERT INTO "+table+" ( ";
        
        for (int i=1;i<=data.getColumnCount();i++) { //output the column name and the column value
            
            
            nullValue=false;
            cellValue=data.getString(i,"");
            
            if (cellValue.equals("")) nullValue=true;
            
            if (!nullValue) {
                
                if         (data.getColumnTypeName(i).equals("date")) {
                    
                    
                    cellValue=new IsisDate(data.getString(i).substring(0,10),dateFormat).toString("yyyy-MM-dd");
                    
                }
                
                else if    (data.getColumnTypeName(i).equals("timestamp")) {
                    
                    
                    cellValue=new IsisDate(data.getString(i),dateFormat).toString("yyyy-MM-dd HH:mm:ss");
                    
                }
                
                else {
                    
                    cellValue=Common.replace("\"", "`", data.getString(i,""));
                    cellValue=Common.replace("\\", "\\\\", cellValue);
                    cellValue=Common.replace("'", "''", cellValue);
                    
                }
                
            }
            
            if (!data.getColumnName(i).startsWith("_")) {
                values+=(nullValue)? "null ,": "'"+cellValue+"' ,";
                columns+=data.getColumnName(i)+",";
                
                if (!dupl.equals("")) dupl+=",";
                dupl+=data.getColumnName(i)+"="+(nullValue? "null": "'"+cellValue+"'")+"" ;
            }
            
        }
        
        sql+= columns.substring(0,columns.length()-1)+" )  values ("+
                
                values.substring(0,values.length()-1)+" ) ";
        sql+=" on duplicate key update "+dupl;
        
        
        return sql;
        
    }
    
    public String getDateFormat() {
        return dateFormat;
    }
    
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
    
    public SessionJBean getSession() { return this.sessionB; }
    
    public void setSession(SessionJBean session) { this.sessionB=session; }
}
