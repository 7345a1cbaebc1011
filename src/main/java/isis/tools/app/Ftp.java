/*
 * Moves files between a local folder and a remote server, with connection settings read from a
 * classpath properties file. runFtp copies host, port, user and password from props into fields,
 * then picks a direction. Uploads go over plain FTP with commons-net: each sent file is archived
 * to a Svg subfolder and deleted locally. Downloads go over SFTP with JSch: each fetched file is
 * saved twice, removed remotely and logged to table t_log_ftp. The connection fields are filled
 * only in runFtp, so calling localToRemote or remoteToLocal before it leaves them null.
 */
package isis.tools.app;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import isis.common.Common;
import isis.tools.structuredefs.IsisDate;
import isis.tools.structuredefs.ResultSet;
import isis.tools.web.DatabaseUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class Ftp {
	
    private String remoteIpAdress;
    private String remoteFtpPort;
    private String remotePassWord;
    private String remoteUser;
    private FTPClient client ;
    /**
     * nbFiles and fileIndex are instance state shared by every call on this object and reset at
     * the start of each upload.
     */
    private int nbFiles;
    private int fileIndex=0;
    private String propertyFile;
    private Properties props = new Properties();

    public Ftp(String fichier) {
    //--------------------
        try {
            // Loads /isis/<fichier>.properties; for example, fichier "ftp" reads
            // /isis/ftp.properties. A read error is only printed, and runFtp then falls back to
            // defaults for any missing key.
            props.load(getClass().getResourceAsStream("/isis/"+fichier+".properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int runFtp(String sens, String localFolder, String remoteFolder) {
    //---------------------------------------------------------------------
        //sens = E : de local vers remote
        //sens = R : de remote vers local
        //@param String sens
        //@param String localFolder
        //@param String remoteFolder
        //@return int nombre de fichiers copiés
       int nbFichiers = 0;
        System.out.println("Démarrage Transferts SFTP " + new IsisDate().toString("dd/MM/yyy HH:mm"));
        Common.debug("sens : " + sens + " localFolder : " + localFolder + " remoteFolder : " + remoteFolder);
        remoteIpAdress = props.getProperty("remoteIpAdress","127.0.0.1");
        remoteFtpPort = props.getProperty("remoteFtpPort","22");
        remotePassWord = props.getProperty("remotePassword","");
        remoteUser = props.getProperty("remoteUser","");

        // Direction is case-insensitive: "e" uploads and "r" downloads; any other value transfers
        // nothing and returns 0.
        if (sens.toUpperCase().equals("E")) nbFichiers = this.localToRemote(localFolder, remoteFolder);
        if (sens.toUpperCase().equals("R")) nbFichiers = this.remoteToLocal(localFolder, remoteFolder);
        System.out.println("Fin Transferts SFTP  " + new IsisDate().toString("dd/MM/yyy HH:mm"));
        return nbFichiers;
    }

    public int localToRemote (String localfolder, String remoteFolder){
    //-----------------------------------------------------------------
        //méthode de transfert des fichiers de local vers remote
        //@param String localfolder
        //@param String remoteFolder
        //@return int
        Common.debug("localtoremote");
        nbFiles = 0;
        int nbtransmitedFiles = 0;
        fileIndex=0;
        boolean ok = true;
        client = new FTPClient();
        try {
            // A non-numeric port makes Integer.parseInt throw NumberFormatException, which no
            // catch here handles; IOExceptions from connect and login jump to the outer catch, and
            // the method then returns 0.
            client.connect(remoteIpAdress, Integer.parseInt(remoteFtpPort));
            client.login(remoteUser, remotePassWord);
            client.setDataTimeout(10000);
            // The reply code left by login decides ok; a negative reply means the file loop never
            // runs.
            int reply = client.getReplyCode();
            ok = FTPReply.isPositiveCompletion(reply);
            System.out.println("Connecté  au serveur "+remoteIpAdress+" port " + client.getRemotePort() + ". Réponse serveur " + String.valueOf(reply));
            client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
            client.enterLocalPassiveMode();

            System.out.println("Transferts Local - > Distant");
            try {
                File folder = new File(localfolder);
                File[] folderFiles = folder.listFiles();
                if(folderFiles != null) {
                    nbFiles = folderFiles.length;
                    String file = "";
                    // The loop stops at the first failed file because ok turns false; directories
                    // are skipped but still advance fileIndex.
                    while(fileIndex < nbFiles && ok) {
                        if(!folderFiles[fileIndex].isDirectory()) {
                            file = folderFiles[fileIndex].getName();
                            System.out.println("Fichier à envoyer:" + file);
                            InputStream input = new FileInputStream(localfolder + "/" + file);
                            // nom de fichier distant en majuscules
                            file  = file.toUpperCase();
                            Common.debug(input.toString());
                            try {
                                // storeFile returns false when a transfer is refused; turning that
                                // into an IOException sends it down the same failure path as a
                                // thrown error.
                                if (!client.storeFile(remoteFolder + "/" + file, input)) throw new IOException(client.getReplyString());
                                input.close();
                                // on archive local vers <localfolder>/Svg
                                new Copy(localfolder + "/" + folderFiles[fileIndex].getName(), localfolder + "/Svg/" + folderFiles[fileIndex].getName(), 1024);
                                // The local file is deleted only after the archive copy succeeds.
                                // If the copy throws, for example because Svg does not exist, the
                                // catch leaves the file in place even though it was already stored
                                // remotely.
                                folderFiles[fileIndex].delete();
                                nbtransmitedFiles++;
                            } catch(IOException f) {
                                ok = false;
                                System.out.println("Erreur suppression du fichier " + file + " : " + client.getReplyString());
                                input.close();
                            }
                        }
                        fileIndex++;
                    } // while nfiles
                } else {
                    // listFiles returns null for a missing or unreadable folder, so nothing is
                    // sent and ok becomes false.
                    Common.debug("dossier : " + localfolder + " non trouvé...");
                    ok = false;
                } //folderFiles != null

            } catch (IOException e) {
                e.printStackTrace();
                ok = false;
            }
            fileIndex = 0;
            client.disconnect();
            if(!FTPReply.isPositiveCompletion(reply)) {
                client.disconnect();
                System.err.println("FTP server : connexion refusée.");
                Common.debug("FTP server : connexion refusée.");
            } else
                System.out.println("Déconnexion du serveur : Ok");

        } catch(IOException e) {
            if(client.isConnected()) {
                try {
                    client.disconnect();
                    System.out.println("Déconnexion du serveur : Ok.");
                } catch(IOException f) {
                }
            }
            System.err.println("Connexion impossible...");
            Common.debug("Connexion impossible...");
        }
        // ok is false after a refused login, a missing folder or any failed file; the returned
        // count still includes the files sent before the failure.
        if(! ok) {
            Common.debug("---------------------------------------------------");
            Common.debug("Certains fichiers n'ont pas été transférés, rééssai");
            Common.debug("---------------------------------------------------");
        }
        return nbtransmitedFiles;
    }

    public int remoteToLocal (String localfolder, String remoteFolder){
    //-----------------------------------------------------------------
        //méthode de transfert des fichiers de remote vers local
        //@param String localfolder
        //@param String remoteFolder
        //@return int nb fichiers transmis
        int nbtransmitedFiles = 0;
        System.out.println("Transferts Distant - > Local");
        //Log...
        ResultSet rsLog = new ResultSet();
        // The log has three columns separated by ';', and each row added below is a single
        // ';'-separated string in that order.
        rsLog.setColumnNames("file;ts;traitement");
        //Transfert
        JSch jsch = new JSch();
        Session session = null;
        try {
            session = jsch.getSession(remoteUser, remoteIpAdress, Integer.parseInt(remoteFtpPort));
            // Host key checking is turned off, so the server key is accepted without a known_hosts
            // entry.
            session.setConfig("StrictHostKeyChecking", "no");
            session.setPassword(remotePassWord);
            session.connect();
            Channel channel = session.openChannel("sftp");
            channel.connect();
            ChannelSftp sftpChannel = (ChannelSftp) channel;
            Common.debug(remoteFolder);
            sftpChannel.cd(remoteFolder);
            // The "*.*" glob lists only names that contain a dot, so files without an extension
            // stay on the server; after the cd above, entries are handled by bare name.
            Vector filelist = sftpChannel.ls(remoteFolder+"/"+"*.*");
            for (int i = 0; i < filelist.size(); i++) {
                ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) filelist.get(i);
                System.out.println(entry.getFilename());
                // Names that fail isPlainFileName are skipped so that a listed name cannot place
                // files outside localfolder once it is concatenated into the path.
                if (!isPlainFileName(entry.getFilename())) {
                    Common.debug("fichier ignoré : " + entry.getFilename());
                    continue;
                }
                // Each file is downloaded twice, into localfolder and localfolder/copie, before it
                // is removed remotely. A failing get throws SftpException, which ends the loop and
                // leaves that remote file in place.
                sftpChannel.get(entry.getFilename(),localfolder+"/"+entry.getFilename());
                //copie dans /copie:
                sftpChannel.get(entry.getFilename(),localfolder+"/copie/"+entry.getFilename());
                //log
                rsLog.addRow(entry.getFilename() + " ;" + new IsisDate().toString("yyyy-MM-dd HH:mm:ss") +" ;RECUP FICHIER");
                sftpChannel.rm(entry.getFilename());
                nbtransmitedFiles++;
            }
            sftpChannel.exit();
        } catch (JSchException e) {
            e.printStackTrace();
        } catch (SftpException e) {
            e.printStackTrace();
        } finally {
            if (session != null) session.disconnect();
        }
        DatabaseUpdate db = new DatabaseUpdate();
        // Rows gathered before any failure are still written to t_log_ftp, even after an
        // exception.
        db.update("t_log_ftp",rsLog);
        return nbtransmitedFiles;
    }
    /**
     * Accepts only a bare name. It rejects null, empty, "." and "..", any '/', '\\' or ':', and
     * any name that File.getName would shorten; for example, "data.csv" passes while "../x.csv"
     * and "c:x.csv" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(':') < 0
                && name.equals(new File(name).getName());
    }

    public Properties getProps() {
        return props;
    }

    /**
     * Replacing props affects only later runFtp calls, because the connection fields are copied
     * from it there.
     */
    public void setProps(Properties props) {
        this.props = props;
    }
}
