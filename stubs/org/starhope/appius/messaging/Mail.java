/*
 * Stand-in for the game server's class of this name (the game server, and a mail server, are
 * not part of this project): builds the mail with javax.mail and delivers it as a file in the
 * outbox folder named by the setting org.starhope.appius.messaging.outbox.
 */
package org.starhope.appius.messaging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.starhope.appius.except.NotFoundException;
import org.starhope.appius.user.AbstractPerson;
import org.starhope.appius.util.AppiusConfig;

/**
 * Mail to users.
 */
public class Mail {

	/**
	 * Mail a template's text to a person.
	 * 
	 * @param person
	 *            the recipient
	 * @param template
	 *            the template's resource name on the class path
	 * @param isHTML
	 *            true when the template is HTML, false for plain text
	 * @param subject
	 *            the mail's subject
	 * @throws FileNotFoundException
	 *             if the template does not exist
	 * @throws IOException
	 *             if the template cannot be read or the mail not written
	 * @throws NotFoundException
	 *             if no template is named
	 * @throws MessagingException
	 *             if the mail cannot be built
	 */
	public static void sendTemplateMail(final AbstractPerson person,
			final String template, final boolean isHTML, final String subject)
			throws FileNotFoundException, IOException, NotFoundException,
			MessagingException {
		if (null == template) {
			throw new NotFoundException("No mail template named");
		}
		final String text;
		try (InputStream in = Mail.class.getResourceAsStream("/" + template)) {
			if (null == in) {
				throw new FileNotFoundException(template);
			}
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		final MimeMessage message = new MimeMessage(
				Session.getInstance(new Properties()));
		message.setRecipient(Message.RecipientType.TO,
				new InternetAddress(person.getMail(), person.getUserName()));
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		message.setText(text, "UTF-8", isHTML ? "html" : "plain");
		final File outbox = new File(AppiusConfig.getConfigOrDefault(
				"org.starhope.appius.messaging.outbox", "outbox"));
		outbox.mkdirs();
		try (OutputStream out = new FileOutputStream(File.createTempFile(
				"mail-", ".eml", outbox))) {
			message.writeTo(out);
		}
	}
}
