/*
 * Downloads the content of a URL into a local file. The constructor runs the download at once.
 * Before the URL is opened, each occurrence of the separator in it is replaced by '&', so query
 * parameters can be given on the command line without '&'. Any failure only prints a message and
 * sets the error flag that isError reads.
 */
package isis.tools.app;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetHttpFile {
    String site;
    String fileName;
    String separator;
    boolean error =false;

   public GetHttpFile(String site,String fileName, String separator){
    //-------------------------------------------------------------
       this.site = site;
       this.fileName = fileName;
       this.separator = separator;
       processFile();
   }

    public void processFile(){
    //------------------------
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        site = replace(separator,"&",site);
        try {
            URL url = new URL(site);
            inputStream =
                    url.openStream();

            fileOutputStream = new FileOutputStream(fileName);

            int ch;
            // Copies one byte per read and write call until read returns -1 at end of stream.
            while ((ch = inputStream.read()) != -1) {
                fileOutputStream.write(ch);
            }
        } catch (Exception err) {
            // Catching Exception covers a malformed URL, a failed connection and write errors
            // alike.
            System.out.println("An error occurred – " + err.getMessage());
            error = true;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException err) {
                    err.printStackTrace();
                    error = true;

                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException err) {
                    err.printStackTrace();
                    error = true;
                }
            }
        }

    }
    /**
     * Replaces every occurrence; for example, replace(",", "&", "p?a=1,b=2") gives "p?a=1&b=2".
     * The search resumes after the inserted replacement, so a replacement that contains the target
     * is not scanned again.
     */
    public String replace(String toReplace,String replacement,String container){
    //--------------------------------------------------------------------------
        int position = 0;
        int lastPosition = 0;
        while (position != -1) {
            position = container.indexOf(toReplace, lastPosition);
            if (position != -1) {
                container = new String(container.substring(0, position)
                        + replacement
                        + container.substring(position + toReplace.length()));
                lastPosition = position + replacement.length();
            }
        }
        return container;
    }
    public static void main(String[] args) {

       // Two arguments use ',' as the separator, a third argument overrides it, and any other
       // count prints usage.
       switch (args.length){
           case 2 : GetHttpFile ge2 = new GetHttpFile(args[0], args[1],",");
           if (!ge2.isError()) System.out.println("Ok");
           break;
           case 3 : GetHttpFile ge3 = new GetHttpFile(args[0], args[1],args[2]);
           if (!ge3.isError()) System.out.println("Ok");
           break;
           default : System.out.println("Parametres attendus : SITE NOM_FICHIER [SEPARATEUR]\n" +
                   "Les parametres de l'URL doivent etre separes par des ',' sinon preciser en 3eme param le separateur utilisé" );
       }
     }

    public boolean isError() {
        return error;
    }
}
