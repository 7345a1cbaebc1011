package isis.tools.app;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Copy {
    public Copy(String File_name1, String File_name2, int buffer_length) throws IOException {
    //-----------------------------------------------------------------------------------------------
        //@param chemin complet fichier depart
        //@param chemin complet fichier arrivee
        //@param taille du bloc
        //@return void
        //Copie nom1 -> nom2
 		try (FileInputStream fi = new FileInputStream(File_name1);
 		     FileOutputStream fo = new FileOutputStream(File_name2)) {
 		byte[] tabLu = new byte[buffer_length] ;
 		int nbLu;
 		while ((nbLu = fi.read(tabLu)) > 0) fo.write(tabLu,0,nbLu);
 		}
    }

    public Copy(String File_name1, String File_name2, int buffer_length, boolean mode) throws IOException {
    //-----------------------------------------------------------------------------------------------
        //@param nom fichier depart
        //@param nom fichier arrivee
        //@param taille du bloc
        //@param si = true ecriture a la fin du fichier si iexiste
        //@return void
        //Copie nom1 -> nom2
 		try (FileInputStream fi = new FileInputStream(File_name1);
 		     FileOutputStream fo = new FileOutputStream(File_name2,mode)) {
 		byte[] tabLu = new byte[buffer_length] ;
 		int nbLu;
 		while ((nbLu = fi.read(tabLu)) > 0) fo.write(tabLu,0,nbLu);
 		}
	}
}
