/*
 * Builds and sends a MIME email over authenticated SMTP. The message has a text body part followed
 * by optional attachments fetched from URLs or read from files. Every constructor that takes
 * message data does the whole job at once: it gets a Session from googleAuthentification, sets
 * recipients and subject, runs subject and body through applyParameters, adds attachment parts and
 * calls Transport.send. The eight-argument form takes comma-separated strings with the literal
 * "no" meaning none, while the array forms go through writeGoogleMail and addAttachments. Each
 * step prints its own error and the next step still runs, and main maps the argument count onto
 * these constructors.
 */
package isis.tools.app;

import isis.tools.structuredefs.IsisDate;

import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendMail {

	// The SMTP server, "smtp.gmail.com" unless the system property isis.smtp.host names another
	private static final String SMTP_HOST_NAME = System.getProperty("isis.smtp.host", "smtp.gmail.com");
	private static final String SMTP_AUTH_USER = "noreply@mailer.example";
	private static final String SMTP_AUTH_PWD = "YOUR_SMTP_PASSWORD";
	/**
	 * Port 465 serves both as the SMTP port and as the socket factory port, so
	 * googleAuthentification opens the connection directly over SSL.
	 */
	private static final String SMTP_AUTH_PORT = "465";

	/**
	 * Builds nothing and sends nothing, leaving applyParameters, replace and
	 * googleAuthentification callable on their own.
	 */
	public SendMail()
	{

	}

	/**
	 * Sends one message at construction. urlToAttach and fileToAttach are comma lists or "no", and
	 * attachmentFileName gives one name per attachment, consumed across URLs first and then files.
	 * smtpHost appears only in the send-failure message, because the session always comes from
	 * googleAuthentification.
	 */
	public SendMail(String fromEmailAddress,
			String toEmailAddress,
			String urlToAttach,
			String fileToAttach,
			String attachmentFileName,
			String messageSubject,
			String messageBody,
			String smtpHost)
	{

		Message message;
		DataHandler dh;
		URL urlFT = null;
		DataSource fileSource = null;
		URLDataSource urlSource = null;
		BodyPart messageBodyPart = null;

		Session session = googleAuthentification();
		message = new MimeMessage(session);
		try
		{
			message.setFrom(new InternetAddress(fromEmailAddress));
			if (toEmailAddress.contains(","))
			{
				String[] recipients = toEmailAddress.split(",");

				for (int ii = 0; ii < recipients.length; ii++)
					message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipients[ii]));
			}
			else
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmailAddress));
			// When an address or the subject fails, the error is printed and building continues
			// with whatever was already set on the message.
			message.setSubject(applyParameters(messageSubject));

		}
		catch (Exception e)
		{
			System.out.println("MailTools EmailSending sendMailAttachUrl: " + e.getMessage());
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		// on cree la premiere partie du msg
		messageBodyPart = new MimeBodyPart();
		// mention d'envoi automatique pour les expediteurs no-reply
		if (fromEmailAddress.startsWith("no-reply"))
			messageBody += "\n\nThis email has been sent automatically. Please do not reply to this email.";
		try
		{
			// The body goes out as HTML, after the no-reply notice has been appended for any
			// sender starting with "no-reply" (a case-sensitive test).
			messageBodyPart.setContent(applyParameters(messageBody), "text/html; charset=utf-8");
		}
		catch (Exception e)
		{
			System.out.println("MailTools EmailSending sendMailAttachUrl, messageBodyPart.setText : " + e.getMessage());
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		// The body part is added before any attachment, so it stays the first part of the
		// multipart.
		Multipart multipart = new MimeMultipart();
		try
		{
			multipart.addBodyPart(messageBodyPart);
		}
		catch (Exception e)
		{
			System.out.println("MailTools EmailSending sendMailAttachUrl, addBodyPart : " + e.getMessage());
			e.printStackTrace();
			System.out.println(e.getMessage());

		}

		// on traite les autres parties du msg
		if (!urlToAttach.equals("no") || !fileToAttach.equals("no"))
		{
			StringTokenizer names = new StringTokenizer(attachmentFileName, ",");

			boolean isUrl = true;

			StringTokenizer attachments;
			// URLs are handled first when present, and the file list is taken here only when
			// urlToAttach is "no".
			if (!urlToAttach.equals("no"))
				attachments = new StringTokenizer(urlToAttach, ",");
			else
			{
				isUrl = false;
				attachments = new StringTokenizer(fileToAttach, ",");
			}
			while (attachments.hasMoreTokens())
			{
				String source = attachments.nextToken();
				String name = names.nextToken();
				System.out.println("SOURCE : " + source);
				System.out.println("NOM : " + name);
				// create the second message
				// part
				messageBodyPart = new MimeBodyPart();
				if (isUrl)
					// Handling URLs
					try
					{
						// formatUrl turns each # into &, as the usage text in main asks, so
						// "?x=1#y=2" becomes "?x=1&y=2".
						urlFT = new URL(formatUrl(source));
					}
					catch (Exception e)
					{
						System.out.println("MailTools EmailSending sendMailAttachUrl, new URL: " + e.getMessage());
						e.printStackTrace();
					}
				// create and fill the second
				// message part

				if (isUrl)
				{
					urlSource = new URLDataSource(urlFT);
					dh = new DataHandler(urlSource);
				}
				else
				{
					fileSource = new FileDataSource(source);
					dh = new DataHandler(fileSource);
				}
				try
				{
					messageBodyPart.setDataHandler(dh);
				}
				catch (Exception e)
				{
					System.out.println("sendDataHandler emailsending " + e.getMessage());
				}
				try
				{
					messageBodyPart.setFileName(name);
				}
				catch (Exception e)
				{
					System.out.println("setFileName emailSending " + e.getMessage());
				}
				try
				{
					multipart.addBodyPart(messageBodyPart);
				}
				catch (Exception e)
				{
					System.out.println("addBodyPart emailSending " + e.getMessage());
				}
				// after the URLs, the files
				if (isUrl && !attachments.hasMoreTokens() && !fileToAttach.equals("no"))
				{
					// Once the URL tokens run out, the tokenizer is swapped for the file list and
					// the while condition sees the file tokens next. The names tokenizer keeps its
					// position across the swap.
					isUrl = false;
					attachments = new StringTokenizer(fileToAttach, ",");
				}
			}
		}

		try
		{
			// set the Multipart as the
			// message's content
			message.setContent(multipart);

		}
		catch (Exception e)
		{
			System.out.println("setContent emailSending " + e.getMessage());

		}
		// Transport.send connects using the session's properties and authenticator, sends to all
		// recipients and closes the connection.
		try
		{
			// send the message
			Transport.send(message);
		}
		catch (MessagingException mex)
		{
			System.out.println("messagingException dans transport.send smtp: " + smtpHost + mex.getMessage());
			mex.printStackTrace();
		}

	}

	
	/**
	 * The array forms delegate to writeGoogleMail, where a null array means no attachments or
	 * default names.
	 */
	public SendMail(String[] recipients, String subject, String message)
	{
		writeGoogleMail(recipients, subject, message, null, null);
	}
	public SendMail(String[] recipients, String subject, String message, String[] urls)
	{
		writeGoogleMail(recipients, subject, message, urls, null);
	}
	public SendMail(String[] recipients, String subject, String message, String[] urls, String[] names)
	{
		writeGoogleMail(recipients, subject, message, urls, names);
	}
	/**
	 * Sends a plain-text message in a fixed order: all recipients in one setRecipients call, then
	 * the body part, then attachments through addAttachments, then the send.
	 */
	private void writeGoogleMail(String[] recipients, String subject, String message, String[] urls, String[] names)
	{
		Message msg = new MimeMessage(googleAuthentification());
		Multipart multipart = new MimeMultipart();
		InternetAddress[] addressTo = new InternetAddress[recipients.length];

		try {
		    // addresses
		    for (int i = 0; i < recipients.length; i++)
		    {
		        addressTo[i] = new InternetAddress(recipients[i]);
		    }
		    msg.setRecipients(Message.RecipientType.TO, addressTo);
			msg.setSubject(applyParameters(subject));
		    BodyPart messageBodyPart = new MimeBodyPart();
			// Unlike the eight-argument constructor, this body is plain text and gets no no-reply
			// notice.
			messageBodyPart.setContent(applyParameters(message), "text/plain; charset=utf-8");
			multipart.addBodyPart(messageBodyPart);
		     
			} catch (AddressException e) {
		    e.printStackTrace();
		    System.out.println(e.getMessage());
		    
			} catch (MessagingException e) {
		        System.out.println(e.getMessage());
			}

		// A null or empty urls array skips attachments, so the message carries only the body part.
		if (urls != null && urls.length > 0)
		{
			addAttachments(msg, multipart, urls, names);	    
		}
		
		try
		{
			// set the Multipart as the
			// message's content
			msg.setContent(multipart);

		}
		catch (Exception e)
		{
			System.out.println("setContent emailSending " + e.getMessage());

		}
		try
		{
			// send the message
			Transport.send(msg);
		}
		catch (MessagingException mex)
		{
			System.out.println("messagingException dans transport.send smtp: " + mex.getMessage());
			mex.printStackTrace();
		}

	    
	}

	/**
	 * Adds one part per entry. An entry is treated as a URL when it starts with "http" in any
	 * letter case, and as a local file path otherwise.
	 */
	private void addAttachments(Message message, Multipart multipart, String[] attachments, String[] names)
	{
		DataHandler dh;
		URL urlFT = null;
		DataSource fileSource = null;
		URLDataSource urlSource = null;
		BodyPart messageBodyPart = null;
		String name;
		boolean isUrl = true;
		boolean isNames = names != null;
		
		for (int i = 0; i < attachments.length; i++)
		{
			// formatUrl also runs on file paths, so a # in a path becomes & as well.
			String source = formatUrl(attachments[i]);
			// Without names, parts are called file_1, file_2 and so on, taken from the entry's
			// position.
			name = isNames ? names[i] : "file_" + (i+1);
			isUrl = source.toLowerCase().startsWith("http");
			
			System.out.println("SOURCE : " + source);
			System.out.println("NOM : " + name);
			// create the second message part
			messageBodyPart = new MimeBodyPart();
			
			if (isUrl)
			// Handling URLs
				try { urlFT = new URL(source); }
				catch (Exception e)
				{
					System.out.println("MailTools EmailSending sendMailAttachUrl, new URL: " + e.getMessage());
					e.printStackTrace();
					// A malformed URL skips only that entry, and later entries are still attached.
					continue;
				}
			// create and fill the second message part

			if (isUrl) {
				urlSource = new URLDataSource(urlFT);
				dh = new DataHandler(urlSource);
			} else {
				fileSource = new FileDataSource(source);
				dh = new DataHandler(fileSource);
			}
			try {
				messageBodyPart.setDataHandler(dh);
			} catch (Exception e) {
				System.out.println("sendDataHandler emailsending " + e.getMessage());
			}
			try {
				messageBodyPart.setFileName(name);
			} catch (Exception e) {
				System.out.println("setFileName emailSending " + e.getMessage());
			}
			try {
				multipart.addBodyPart(messageBodyPart);
			} catch (Exception e) {
				System.out.println("addBodyPart emailSending " + e.getMessage());
			}
		}
	}

	public String applyParameters(String text)
	{
		String modifiedText = replace("@yesterday", new IsisDate().getYesterday().toString("dd/MM/yyyy"), text);
		modifiedText = replace("@today", new IsisDate().toString("dd/MM/yyyy"), modifiedText);

		return(modifiedText);
	}

	private String formatUrl(String url)
	{
		return replace("#", "&", url);
	}

	/**
	 * Scans left to right and restarts each search just after the inserted replacement, so text
	 * added by a replacement is never matched again. For example, replace("#", "&", "a=1#b=2#c")
	 * makes two substitutions to give "a=1&b=2&c", then stops when indexOf returns -1.
	 */
	public String replace(String toReplace, String replacement, String container) {
		int position = 0;
		int lastPosition = 0;

		while (position != -1) {
			position = container.indexOf(toReplace, lastPosition);
			if (position != -1) {
				container = new String(container.substring(0, position) + replacement
						+ container.substring(position + toReplace.length()));
				lastPosition = position + replacement.length();
			}
		}
		return container;
	}

	private Session simpleAuthentification(String smtpHost)
	{
		Properties props = System.getProperties();
		props.put("mail.smtp.host", smtpHost);
		return Session.getInstance(props, null);
	}

	/**
	 * Builds fresh properties on each call instead of changing System properties. With fallback
	 * off, the SSL socket factory on port 465 is never retried unencrypted, and auth=true makes
	 * the session ask SMTPAuthenticator for credentials.
	 */
	public Session googleAuthentification()
	{
		    Properties props = new Properties();
		    props.put("mail.smtp.host", SMTP_HOST_NAME);
		    
		    props.put("mail.smtp.auth", "true");
		    props.put("mail.smtp.user", SMTP_AUTH_USER);
		    props.put("mail.smtp.port", SMTP_AUTH_PORT);
		    props.put("mail.smtp.starttls.enable","true");
		    props.put("mail.smtp.socketFactory.port", SMTP_AUTH_PORT);
		    props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
		    props.put("mail.smtp.socketFactory.fallback", "false");

		    return Session.getInstance(props, new SMTPAuthenticator());
	}

	/**
	 * Returns the fixed account user and password whenever the session asks for authentication.
	 */
	private class SMTPAuthenticator extends Authenticator {
	    public PasswordAuthentication getPasswordAuthentication() {
	        return new PasswordAuthentication(SMTP_AUTH_USER, SMTP_AUTH_PWD);
	    }
	}

	public static void main(String[] args)
	{
		// The argument count picks the form: eight calls the full constructor, and three to five
		// call the array forms. For those forms, the recipient, URL and name arguments are comma
		// lists split here.
		if (args.length == 8)
		{
			new SendMail(	args[0],  // fromEmailAddress, adresse de l'expediteur
					args[1],  // toEmailAddress, adresses des destinataires
					args[2],  // urlToAttach, liste d'url
					args[3],  // fileToAttach, liste de fichiers
					args[4],  // attachmentFileName, liste de noms
					args[5],  // messageSubject, sujet du message
					args[6],  // messageBody, corps du message
					args[7]); // smtpHost, repris dans le message d'erreur d'envoi
		} else if (args.length == 3) {
			new SendMail(args[0].split(","), args[1], args[2]);
		} else if (args.length == 4) {
			new SendMail(args[0].split(","), args[1], args[2], args[3].split(","));
		} else if (args.length == 5) {
			new SendMail(args[0].split(","), args[1], args[2], args[3].split(","), args[4].split(","));
		} else {
			System.out.println("Parametres attendus : fromEmailAddress toEmailAddress urlToAttach fileToAttach attachmentFileName messageSubject messageBody smtpHost");
			System.out.println("ou bien (via gmail) : toEmailAddress messageSubject messageBody");
			System.out.println("ou bien (via gmail) : toEmailAddress messageSubject messageBody urls_fichiers");
			System.out.println("ou bien (via gmail) : toEmailAddress messageSubject messageBody urls_fichiers noms_attachements");
			System.out.println("Jokers : @yesterday ou @today");
			System.out.println("remarque : Dans les urls utiliser le caractère # pour remplacer les '&', et utiliser la ',' pour lister les destinataires ou les URL ou les fichiers");
		}
	}
}
