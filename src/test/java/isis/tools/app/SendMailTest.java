/*
 * Checks SendMail against a GreenMail SMTPS server on loopback, started once for the class along
 * with the HTTP server of GetHttpFileTest, which serves URL attachments. main picks its form by
 * argument count: eight give sender, recipients, URL, file, attachment names, subject, body and
 * host; three to five give recipients, subject, body, then URLs or files and their names; other
 * counts print usage. The @today and @yesterday tokens in subject and body become dates in
 * dd/MM/yyyy. The mailbox is emptied before each test so that message counts start from zero.
 */
package isis.tools.app;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import isis.tools.structuredefs.IsisDate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SendMail against GreenMail, SMTPS on 127.0.0.1:465 (the port SendMail uses). */
class SendMailTest {

    static GreenMail greenMail;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // trust GreenMail's certificate, as a client of a real server trusts its certificate
        Path trustStore = Files.createTempFile("greenmail", ".p12");
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            Files.copy(in, trustStore, StandardCopyOption.REPLACE_EXISTING);
        }
        // These are JVM-wide system properties, so they must be set before the first TLS
        // connection is made in this JVM.
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Authentication is off, so the server accepts mail without a login.
        greenMail = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();

        // Reuses the static HTTP server and its shared query list so that URL attachments can be
        // fetched.
        GetHttpFileTest.start();
    }

    @AfterAll
    static void stop() {
        greenMail.stop();
        GetHttpFileTest.stop();
    }

    @BeforeEach
    void empty() throws Exception {
        greenMail.purgeEmailFromAllMailboxes();
    }

    private static String today() {
        return new IsisDate().toString("dd/MM/yyyy");
    }

    private static String yesterday() {
        return new IsisDate().getYesterday().toString("dd/MM/yyyy");
    }

    private static String content(Object part) throws Exception {
        Object content = ((javax.mail.Part) part).getContent();
        // Text parts come back as a String and attachments as a stream; CRLF is turned into plain
        // newlines so the expected text can use \n.
        String text = content instanceof String ? (String) content : new String(((InputStream) content).readAllBytes(), StandardCharsets.UTF_8);
        return text.replace("\r\n", "\n");
    }

    @Test
    void sendsTheEightArgumentFormWithAFileToSeveralRecipients() throws Exception {
        Path file = dir.resolve("stock.csv");
        Files.writeString(file, "a;b\n1;2\n");
        // The word no in the URL slot adds no URL attachment, so the message has only the body and
        // the file.
        SendMail.main(new String[] {"no-reply@isis.local", "ann@isis.local,bob@isis.local", "no", file.toString(), "etat.csv",
                "Stock du @today", "<b>Bonjour</b> @yesterday", "127.0.0.1"});

        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail stores one copy per recipient, hence two messages for a two-address list.
        assertEquals(2, received.length);
        MimeMessage mail = received[0];
        assertEquals("Stock du " + today(), mail.getSubject());
        assertEquals("no-reply@isis.local", mail.getFrom()[0].toString());
        assertEquals(2, mail.getRecipients(Message.RecipientType.TO).length);
        Multipart parts = (Multipart) mail.getContent();
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        // The no-reply sender's body gets the automatic-mail notice after a blank line; the sender
        // in the next test gets none.
        assertEquals("<b>Bonjour</b> " + yesterday() + "\n\nThis email has been sent automatically. Please do not reply to this email.",
                content(parts.getBodyPart(0)));
        assertEquals("etat.csv", parts.getBodyPart(1).getFileName());
        assertEquals("a;b\n1;2\n", content(parts.getBodyPart(1)));
    }

    @Test
    void theLongFormFetchesUrlsThenFilesAndAddsNoNoticeForOtherSenders() throws Exception {
        String url = GetHttpFileTest.url("a=1#b=2");
        Path file = dir.resolve("notes.txt");
        Files.writeString(file, "notes");
        // URLs are attached before files and the comma-separated names follow that order; the
        // fetched body shows the server received a=1&b=2 for a=1#b=2.
        new SendMail("stock@isis.local", "ann@isis.local", url, file.toString(), "report.txt,notes.txt", "Rapport", "Texte", "127.0.0.1");
        Multipart parts = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        assertEquals(3, parts.getCount());
        assertEquals("Texte", content(parts.getBodyPart(0)));
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("stock a=1&b=2", content(parts.getBodyPart(1)));
        assertEquals("notes", content(parts.getBodyPart(2)));
    }

    @Test
    void sendsTheRecipientListFormsWithTextAndUrls() throws Exception {
        SendMail.main(new String[] {"ann@isis.local,bob@isis.local", "Hier @yesterday", "Texte du @today"});
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertEquals("Hier " + yesterday(), received[0].getSubject());
        Multipart text = (Multipart) received[0].getContent();
        // Even without attachments the message is multipart, holding a single text/plain part.
        assertEquals(1, text.getCount());
        assertTrue(text.getBodyPart(0).isMimeType("text/plain"));
        assertEquals("Texte du " + today(), content(text.getBodyPart(0)));

        greenMail.purgeEmailFromAllMailboxes();
        String url = GetHttpFileTest.url("a=1#b=2");
        // With two URLs and no names, the attachments are named file_1 and file_2 in order.
        SendMail.main(new String[] {"ann@isis.local", "Rapport", "Voir", url + "," + url});
        Multipart parts = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        assertEquals(3, parts.getCount());
        assertEquals("file_1", parts.getBodyPart(1).getFileName());
        assertEquals("file_2", parts.getBodyPart(2).getFileName());
        assertEquals("stock a=1&b=2", content(parts.getBodyPart(2)));

        greenMail.purgeEmailFromAllMailboxes();
        Path file = dir.resolve("notes.txt");
        Files.writeString(file, "notes");
        // The fifth argument names the attachments, and the list can mix a URL with a local file.
        SendMail.main(new String[] {"ann@isis.local", "Rapport", "Voir", url + "," + file, "rapport.txt,notes.txt"});
        parts = (Multipart) greenMail.getReceivedMessages()[0].getContent();
        assertEquals("rapport.txt", parts.getBodyPart(1).getFileName());
        assertEquals("notes.txt", parts.getBodyPart(2).getFileName());
        assertEquals("notes", content(parts.getBodyPart(2)));
    }

    @Test
    void otherArgumentCountsPrintTheUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SendMail.main(new String[] {"a", "b"});
            // Two arguments and six null arguments each print the usage, which names the tokens
            // once per call, and nothing is sent.
            SendMail.main(new String[6]);
        } finally {
            System.setOut(out);
        }
        String usage = printed.toString();
        assertTrue(usage.startsWith("Parametres attendus : fromEmailAddress toEmailAddress urlToAttach fileToAttach attachmentFileName messageSubject messageBody smtpHost"));
        assertEquals(2, usage.split("Jokers : @yesterday ou @today").length - 1);
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
