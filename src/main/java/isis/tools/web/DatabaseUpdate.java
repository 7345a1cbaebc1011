package isis.tools.web;

import isis.DefaultParameters;
import isis.common.Common;
import isis.tools.structuredefs.ResultSet;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import javax.sql.DataSource;

public class DatabaseUpdate implements Serializable {
    
    
    final int UPDATE_ONLY=1;
    final int UPDATE_INSERT=2;
    final int INSERT_ONLY=3;
    
    private String company = DefaultParameters.getInstance().DEFAULT_COMPANY ;
    private String lang=DefaultParameters.getInstance().DEFAULT_LANGUAGE;
    private String dateFormat=DefaultParameters.getInstance().DEFAULT_DATEFORMAT;
    private transient ResourceBundle res=Common.getResourceBundle(lang);
    
    private SessionJBean sessionB=new SessionJBean();
    
    private Connection conn = null;
    
    private PreparedStatement statement;
    
    /**
     * runUpdate
     * execute la requete avec comme parametres la premiere colonne de chaque ligne du ResultSet
     * @param sql String requete
     * @param rsData ResultSet ensemble de valeurs
     * @return int nb de ligne affectees, -1 en cas d'erreur
     */
    
    public int  runUpdate(String sql,ResultSet rsData) {
        
        String [] data=new String[rsData.getRowCount()];
        rsData.moveTo(0);
        while (rsData.next()) data[rsData.getCurrentRow()-1]=rsData.getString(1);
        
        return runUpdate(sql,data);
    }
    
    /**
     * runUpdate
     *
     * @param sql String requete
     * @param data String valeur unique
     * @return int retourne le nb de ligne affectees, -1 en cas d'erreur
     */
    
    public int runUpdate(String sql,String data) {
        
        return runUpdate(sql,new String[] {data});
        
    }
    
    /**
     * @param sql String requete
     * @param data String [] tableau de valeurs
     * @return int retourne le nb de ligne affectees, -1 en cas d'erreur
     */
    
    
    
    public int runUpdate(String sql,String[] data) {
        
        int result=0;
        String echo=sql+" : " ;
        DataSource cache = Common.getCache();
        try {
            conn = cache.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            statement = conn.prepareStatement(sql);
            for (int i=1;i<=data.length;i++) {
                statement.setObject(i, data[i-1]);
                echo=echo.replaceFirst("\\?",Matcher.quoteReplacement(String.valueOf(data[i-1])));
            }
            Common.debug(echo);
            result =statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }
        
        
        try {
            if (statement != null) statement.close();
            statement=null;
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    public int runUpdate(String sql) {
        
        return runUpdate(sql,new String[] {});
        
    }
    
    /**
     * dans le cas où data est un ResultSet envoyé pour mise a jour
     * le schema de la table est dérivée des colonnes de cette ligne
     * on ignore les colonnes débutant par un _
     *
     * @param table
     * @param data
     * @return int nb de ligne affectees, -1 en cas d'erreur
     */
    
    public  int update(String table,ResultSet data) {
        
        return update(table,data,UPDATE_INSERT);
        
    }
    
    
    private int update(String table,ResultSet data,int mode) {
        
        
        DataSource cache = Common.getCache();
        
        try {
            conn = cache.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
        
        
        int result=0;
        String columns="";
        String values="";
        String str="";
        String dupl="";
        String echo="";
        
        data.moveTo(0);
        int nbcols=0;
        
        String sql="INSERT INTO "+table+" ( ";
        
        for (int i=1;i<=data.getColumnCount();i++) { //output the column name and the column value
            if (!data.getColumnName(i).startsWith("_")) {
                nbcols++;
                columns+=data.getColumnName(i)+",";
                dupl+=data.getColumnName(i)+"=? ,"  ;
                values+= " ? ,";
            }
        }
        
        sql+= columns.substring(0,columns.length()-1)+" )  values ("+
                
                values.substring(0,values.length()-1)+" ) ";
        sql+=" on duplicate key update "+dupl.substring(0,dupl.length()-1);
        
        
        Common.debug(sql);
        
        try {
            statement = conn.prepareStatement(sql);
            data.moveTo(0);
            while (data.next()) {
                
                echo="Insertion table "+table+" : ";
                int columnNo=0;
                statement.clearParameters();
                for (int i=1;i<=data.getColumnCount();i++) { //output the column name and the column value
                    if (!data.getColumnName(i).startsWith("_")) {
                        columnNo++;
                        str=data.getString(i,"");
                        if (!str.equals("")) {
                            statement.setObject(columnNo, str);
                            statement.setObject(columnNo+nbcols,str);
                            echo+=data.getColumnName(i)+"="+str+" ," ;
                        }
                        else {
                            statement.setObject(columnNo, null);
                            statement.setObject(columnNo+nbcols,null);
                            echo+=data.getColumnName(i)+"=null ,";
                        }
                    }
                }
                statement.addBatch();
                Common.debug(echo);
                
            }
            for (int count : statement.executeBatch()) result += count;
        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }
        
        
        try {
            if (statement != null) statement.close();
            statement=null;
            conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return result;
        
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
