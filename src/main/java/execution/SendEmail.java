package execution;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import entities.MailBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

public class SendEmail {
	private static ExchangeService service;
	private static String WORKING_DIRECTORY;

	/**
	 * Returns null, after printing the reason, when mailbox.json is missing or cannot be parsed
	 * into a MailBox.
	 */
	static final MailBox exchangeWebService() throws FileNotFoundException {
		MailBox mailBox = null;
		// WORKING_DIRECTORY always ends with a separator, so plain concatenation works:
		// "/opt/mail/" gives "/opt/mail/mailbox.json".
		File file = new File(WORKING_DIRECTORY + "mailbox.json");
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			Gson gson = new GsonBuilder().create();
			mailBox = gson.fromJson(reader, MailBox.class);
		} catch (IOException ex) {
			System.out.println("mailbox.json could not be read because of: " + ex.getMessage());
			return null;
		} catch (JsonIOException | JsonSyntaxException | NumberFormatException e) {
			System.out.println("mailbox.json is not properly formatted because of: " + e.getMessage());
			return null;
		}
		return mailBox;
	}

	private static void authenticateEWS() throws FileNotFoundException, URISyntaxException {
		service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
		// Each exchangeWebService() call reads and parses mailbox.json again.
		service.setUrl(new URI(exchangeWebService().getEwsURL()));
		ExchangeCredentials credentials = new WebCredentials(exchangeWebService().getLogin(),
				exchangeWebService().getPassword(), exchangeWebService().getDomain());
		service.setCredentials(credentials);
	}

	public static void main(String[] args) throws FileNotFoundException, URISyntaxException {
		// Any os.name not starting with "wind", in any case, is treated as unix.
		String OPERATING_SYSTEM = !System.getProperty("os.name").substring(0, 4)
				.equalsIgnoreCase("wind") ? "unix" : "windows";
		final String DIRECTORY_SEPERATOR = OPERATING_SYSTEM.equals("unix") ? "/" : "\\";
		// Working directory is args[0] (with a trailing separator ensured), or the current directory
		WORKING_DIRECTORY = (args.length < 1) ? "." + DIRECTORY_SEPERATOR : (args[0]
				.substring(args[0].length() - 1, args[0].length())
				.equals(DIRECTORY_SEPERATOR) ? args[0] : args[0]
				+ DIRECTORY_SEPERATOR);

		// Must run after WORKING_DIRECTORY is set, because mailbox.json is resolved against it.
		if (exchangeWebService() == null) {
			return;
		}
		authenticateEWS();

		// Needs at least six arguments; any failure here, including too few arguments, only prints
		// its message, and main still returns normally.
		try {
			// I create a new email message and pass in the EWS Service object
			EmailMessage message = new EmailMessage(service);
			// I set the subject of the email message to args[2]
			message.setSubject(args[2]);
			// I set the body of the email to args[3]
			message.setBody(new MessageBody(args[3]));
			// I say the body is simple text
			message.getBody().setBodyType(BodyType.Text);
			// I set the recipient to args[1]
			message.getToRecipients().add(args[1]);
			// I set the attachment by adding it to the list of FileAttachments of the email message
			message.getAttachments().addFileAttachment(args[4], args[5]);
			// I send the email
			message.sendAndSaveCopy();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}
}
