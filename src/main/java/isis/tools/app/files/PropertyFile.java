package isis.tools.app.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class PropertyFile {

    public Properties props = new Properties();
    public String monFichier;
 
	/**
	 * @param monFichier le nom du fichier Properties à charger (foo.properties)
	*/    
    public PropertyFile(String monFichier) throws FileNotFoundException, IOException {
		this.monFichier = monFichier;
		try (FileInputStream in = new FileInputStream(monFichier)) {
			props.load(in);
		}
    }
	
	/**
	 * @param props l'objet avec les propriétés à enregistrer
	 * @param fileLocation le nom du fichier Properties à créer (foo.properties)
	 * @param comments les commentaires expliquant le fichier
	 */
	public static void saveProperties(Properties props, String fileLocation, String comments) throws java.io.FileNotFoundException, java.io.IOException {
	   OutputStream out = new FileOutputStream( fileLocation );
	   props.store(out, comments);
	   out.flush();
	   out.close();
	}
	
	/**
	 * Retourne une property
	 * 
	 * @param nomProp le nom de la propriété
	 * 
	 */
    public String getProperty(String nomProp) {
        return this.props.getProperty(nomProp);
    } 
 
	/**
	 * Retourne une property
	 * 
	 * @param nomProp le nom de la propriété
	 * @param defautValeur la valeur par défaut en cas de null
	 * 
	 */
    public String getProperty(String nomProp, String defautValeur) {
        return this.props.getProperty(nomProp, defautValeur);
    } 
    
    /**
     * Set la valeur d'une property
     * 
     * @param nomProp le nom de la propriété
     * @param Valeur la valeur de la propriété
     */
    public void setProperty(String nomProp, String Valeur) {
    	props.setProperty(nomProp,Valeur) ;
    }
         
	/**
	 * Ouvre puis referme le fichier ; les propriétés chargées ne sont pas touchées.
	 * 
	 * @exception FileNotFoundException
	 * @exception IOException
	 * */
    public void close() throws FileNotFoundException,IOException {
    	new FileInputStream(this.monFichier).close() ;
	}
}
