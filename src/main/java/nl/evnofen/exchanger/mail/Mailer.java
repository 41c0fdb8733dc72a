package nl.evnofen.exchanger.mail;

import java.io.File;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.io.XdmNodeSerializer;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * Wraps an HtmlEmail whose server settings come from the "email.*" keys; the email is created when
 * the Mailer is made. The builder methods return this so calls can be chained.
 */
public class Mailer {
	
	private static final String EMAIL_HOST = "email.host";
	private static final String EMAIL_PORT = "email.smtp.port";
	private static final String EMAIL_SSL_PORT = "email.smtp.ssl.port";
	private static final String EMAIL_USER = "email.user";
	private static final String EMAIL_PASSWORD = "email.password"; 
	private static final String EMAIL_FROM = "email.from";
	private static final String EMAIL_SSL = "email.ssl";
	private static final String EMAIL_STARTTLS = "email.starttls";
	
	private Configuration configuration;
	private HtmlEmail email;

	public Mailer(Configuration configuration) {
		this.configuration = configuration;
		try {
			email = createHtmlEmail();
		} catch (EmailException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A checked EmailException is rethrown as an unchecked RuntimeException, as in the other
	 * builder methods.
	 */
	public Mailer addTo(String... emails) {
		try {
			email.addTo(emails);
			return this;
		} catch (EmailException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Mailer setSubject(String subject) {
		email.setSubject(subject);
		return this;
	}
	
	/**
	 * The body is input transformed with the stylesheet at stylesheetPath and serialized to HTML
	 * text.
	 */
	public Mailer setMessage(XdmNode input, String stylesheetPath) {
		DocumentStyler styler = new DocumentStyler();
		
		XdmNode output = styler.transform(input, stylesheetPath);

		try {
			email.setHtmlMsg(XdmNodeSerializer.toString(output));
			return this;
		} catch (EmailException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Mailer setAttachment(File file) {
		try {
			email.attach(file);
			return this;
		} catch (EmailException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void send() {
		try {
			email.send();	
		} catch (EmailException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sends the message composed so far; a failure to send is printed to standard error, not thrown.
	 */
	public void sendErrorMessage() {
		try {
			email.send();
		} catch (EmailException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the message composed so far, as send does.
	 */
	public void sendSuccessMessage() {
		send();
	}

	/**
	 * getInt for the port throws NoSuchElementException when the key is absent.
	 */
	private HtmlEmail createHtmlEmail() throws EmailException {
		HtmlEmail email = new HtmlEmail();
		email.setHostName(configuration.getString(EMAIL_HOST));
		email.setSmtpPort(configuration.getInt(EMAIL_PORT));
		
		email.setAuthentication(configuration.getString(EMAIL_USER), configuration.getString(EMAIL_PASSWORD));
		email.setFrom(configuration.getString(EMAIL_FROM));
		// STARTTLS and SSL both default to false when their keys are absent.
		email.setStartTLSEnabled(configuration.getBoolean(EMAIL_STARTTLS, false));
		boolean ssl = configuration.getBoolean(EMAIL_SSL, false);
		if(ssl) {
			email.setSSLOnConnect(ssl);
			// The SSL port is only applied when email.ssl is true, and falls back to the SMTPS
			// port "465" when its key is absent.
			email.setSslSmtpPort(configuration.getString(EMAIL_SSL_PORT, "465"));
		}
		
		return email;
	}

}
