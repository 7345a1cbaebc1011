/*
 * Runs Ftp end to end against two in-process servers started once for the class: an Apache
 * FtpServer and an Apache SSHD SFTP server, both on loopback, both rooted at one static temporary
 * directory and accepting a single user. The first argument of runFtp picks the direction: E or e
 * uploads the files of a local folder, R downloads a remote folder. The returned count is the
 * number of files moved, and it is 0 when the folder, the login or the connection fails. Downloads
 * are logged in the t_log_ftp table, so the database is prepared before the servers start.
 */
package isis.tools.app;

import static org.junit.jupiter.api.Assertions.*;

import isis.DatabaseSupport;
import isis.common.Common;
import isis.tools.structuredefs.ResultSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ftp against an FTP server (isis/ftptest.properties) and an SFTP server (isis/sftptest.properties) on loopback. */
class FtpTest {

    @TempDir
    static Path remote;
    static FtpServer ftp;
    static SshServer sftp;

    @TempDir
    Path local;

    @BeforeAll
    static void start() throws Exception {
        DatabaseSupport.schema();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Fixed ports, because Ftp reaches these servers only through the ftptest and sftptest
        // configurations it loads.
        listener.setPort(2121);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("isis");
        user.setPassword("secret");
        user.setHomeDirectory(remote.toString());
        // WritePermission lets uploads create files under the home folder.
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        ftp = factory.createServer();
        ftp.start();

        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("127.0.0.1");
        sftp.setPort(2222);
        // The host key is generated into the remote folder when the server first starts.
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(remote.resolve("host.key")));
        sftp.setPasswordAuthenticator((name, password, session) -> "isis".equals(name) && "secret".equals(password));
        sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // Maps remote paths such as /out under the same temporary folder the FTP server uses.
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(remote));
        sftp.start();
    }

    @AfterAll
    static void stop() throws Exception {
        ftp.stop();
        sftp.stop();
    }

    @Test
    void uploadsLocalFilesOverFtpAndArchivesThem() throws Exception {
        Files.createDirectories(remote.resolve("in"));
        Files.createDirectories(local.resolve("Svg"));
        Files.writeString(local.resolve("stock.csv"), "a;b");
        Files.writeString(local.resolve("order.txt"), "o1");

        // Both local files are uploaded, so the count is 2; the remote names come out in upper
        // case, and each local file is moved into the Svg subfolder.
        assertEquals(2, new Ftp("ftptest").runFtp("e", local.toString(), "/in"));
        assertEquals("a;b", Files.readString(remote.resolve("in/STOCK.CSV")));
        assertEquals("o1", Files.readString(remote.resolve("in/ORDER.TXT")));
        assertEquals("a;b", Files.readString(local.resolve("Svg/stock.csv")));
        assertFalse(Files.exists(local.resolve("stock.csv")));
        assertFalse(Files.exists(local.resolve("order.txt")));
        // A local folder that does not exist uploads nothing and returns 0.
        assertEquals(0, new Ftp("ftptest").runFtp("E", local.resolve("missing").toString(), "/in"));
    }

    @Test
    void fetchesRemoteFilesOverSftpAndLogsThem() throws Exception {
        // Clears log rows left by earlier runs so that the count of two checked below still holds.
        DatabaseSupport.exec("DELETE FROM t_log_ftp WHERE file IN ('ftp-a.txt','ftp-b.csv')");
        Path out = Files.createDirectories(remote.resolve("out"));
        Files.writeString(out.resolve("ftp-a.txt"), "A");
        Files.writeString(out.resolve("ftp-b.csv"), "B");
        Files.writeString(out.resolve("README"), "kept");
        Files.createDirectories(local.resolve("copie"));

        // README, which has no extension, stays remote and is not counted; the .txt lands in the
        // local folder, the .csv in its copie subfolder, and both are deleted remotely.
        assertEquals(2, new Ftp("sftptest").runFtp("R", local.toString(), "/out"));
        assertEquals("A", Files.readString(local.resolve("ftp-a.txt")));
        assertEquals("B", Files.readString(local.resolve("copie/ftp-b.csv")));
        assertFalse(Files.exists(out.resolve("ftp-a.txt")));
        assertFalse(Files.exists(out.resolve("ftp-b.csv")));
        assertTrue(Files.exists(out.resolve("README")));
        // Each fetched file gets one log row with the RECUP FICHIER step and a non-empty
        // timestamp.
        ResultSet log = Common.queryPS("SELECT file, traitement, ts FROM t_log_ftp WHERE file IN ('ftp-a.txt','ftp-b.csv') ORDER BY file");
        assertEquals(2, log.getRowCount());
        log.next();
        assertEquals("ftp-a.txt", log.getString("file"));
        assertEquals("RECUP FICHIER", log.getString("traitement"));
        assertFalse(log.getString("ts").isEmpty());
    }

    @Test
    void aRefusedLoginOrUploadKeepsTheLocalFiles() throws Exception {
        Files.createDirectories(local.resolve("Svg"));
        Files.writeString(local.resolve("stock.csv"), "a;b");
        // A missing remote folder and, below, a wrong password both move nothing and leave the
        // local file unarchived.
        assertEquals(0, new Ftp("ftptest").runFtp("E", local.toString(), "/no-such-folder"));
        Ftp wrongPassword = new Ftp("ftptest");
        // getProps returns the configuration the next run uses, so this change takes effect on the
        // following call.
        wrongPassword.getProps().setProperty("remotePassword", "wrong");
        assertEquals(0, wrongPassword.runFtp("E", local.toString(), "/"));
        assertTrue(Files.exists(local.resolve("stock.csv")));
        assertFalse(Files.exists(local.resolve("Svg/stock.csv")));
    }

    @Test
    void anUnreachableServerTransfersNothing() throws Exception {
        Files.writeString(local.resolve("stock.csv"), "a;b");
        Properties closed = new Properties();
        closed.setProperty("remoteIpAdress", "127.0.0.1");
        closed.setProperty("remoteFtpPort", "1");
        Ftp transfer = new Ftp("ftptest");
        // Replacing the whole configuration points Ftp at port 1, where nothing listens; E, R and
        // X all return 0, and the local file stays.
        transfer.setProps(closed);
        assertEquals(0, transfer.runFtp("E", local.toString(), "/in"));
        assertEquals(0, transfer.runFtp("R", local.toString(), "/out"));
        assertEquals(0, transfer.runFtp("X", local.toString(), "/in"));
        assertTrue(Files.exists(local.resolve("stock.csv")));
    }
}
