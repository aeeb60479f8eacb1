package nl.quarara.mail;

import java.util.Date;
import java.util.Properties;

import jakarta.mail.Message.RecipientType;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.activation.DataHandler;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;

/**
 * Sends e-mail with Jakarta Mail through the SMTP server named by the session's configuration
 * ("mail.smtp.host", "mail.smtp.port"; default localhost:25).
 */
public class MailHelper
{
	public MailHelper()
	{
	}

	/**
	 * Sends an HTML message; to, cc and bcc may hold comma-separated lists, blank ones are left out.
	 * Urgent messages get high priority headers. The eighth argument is always null (EmailWindow passes null) and is ignored.
	 */
	public void sendMessage(String from, String to, String cc, String bcc, String subject, String body, Attachment[] attachments, String unused,
			boolean urgent) throws Exception
	{
		// With no configuration, localhost:25 is used.
		Configuration configuration = ESPSessionContext.getConfiguration();
		Properties properties = new Properties();
		properties.put("mail.smtp.host", configuration == null ? "localhost" : configuration.getString("mail.smtp.host", "localhost"));
		properties.put("mail.smtp.port", configuration == null ? "25" : configuration.getString("mail.smtp.port", "25"));

		// Each message gets a new session with only host and port set; no authentication or TLS
		// properties.
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		// from must hold one address; a malformed one throws AddressException.
		message.setFrom(new InternetAddress(from));
		addRecipients(message, RecipientType.TO, to);
		addRecipients(message, RecipientType.CC, cc);
		addRecipients(message, RecipientType.BCC, bcc);
		// The subject is encoded as UTF-8 so non-ASCII text survives.
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		if (urgent)
		{
			// Two common priority headers, set only on urgent mail.
			message.setHeader("X-Priority", "1 (Highest)");
			message.setHeader("Importance", "High");
		}

		// The HTML body is always the first part, even without attachments; a null body sends an
		// empty part.
		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();
		bodyPart.setContent(body == null ? "" : body, "text/html; charset=UTF-8");
		multipart.addBodyPart(bodyPart);
		if (attachments != null)
		{
			// A null element in the array throws NullPointerException.
			for (Attachment attachment : attachments)
			{
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(attachment.getContent(), attachment.getContentType())));
				part.setFileName(attachment.getName());
				multipart.addBodyPart(part);
			}
		}
		message.setContent(multipart);
		// Transport.send saves the changes, connects, sends and closes in one call, and throws
		// MessagingException on failure.
		Transport.send(message);
	}

	private void addRecipients(MimeMessage message, RecipientType type, String addresses) throws Exception
	{
		if (addresses != null && addresses.trim().length() > 0)
		{
			// InternetAddress.parse splits the list on commas and throws AddressException on a
			// malformed address.
			message.addRecipients(type, InternetAddress.parse(addresses));
		}
	}
}
