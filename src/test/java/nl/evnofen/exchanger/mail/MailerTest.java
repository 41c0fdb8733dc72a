/*
 * Tests Mailer against GreenMail servers inside the test JVM. One plain SMTP server is registered
 * as a JUnit extension, and an SMTPS server on port 465 is started by hand for the SSL case. The
 * configuration helper fills the email.* keys handed to Mailer, pointing at localhost and a given
 * port.
 */
package nl.evnofen.exchanger.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import nl.evnofen.exchanger.saxon.SaxonUtils;

import org.apache.commons.configuration2.BaseConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class MailerTest {

	/**
	 * The login and password match email.user and email.password from configuration, so
	 * authenticated sends are accepted.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("exchanger@example.org", "exchanger", "secret"));

	@TempDir
	Path dir;

	@Test
	void messageArrivesAtEveryRecipient() throws Exception {
		Path report = Files.writeString(dir.resolve("report.txt"), "two companies sent");

		// GreenMail keeps one copy per recipient, so two addTo addresses give two received
		// messages.
		new Mailer(configuration(ServerSetupTest.SMTP.getPort())).addTo("a@example.org", "b@example.org")
				.setSubject("Exchange done")
				.setMessage(SaxonUtils.buildXdmNode("<companies><company/><company/></companies>"), "src/test/resources/mail.xsl")
				.setAttachment(report.toFile()).sendSuccessMessage();

		MimeMessage[] messages = greenMail.getReceivedMessages();
		assertEquals(2, messages.length);
		assertEquals("a@example.org", messages[0].getAllRecipients()[0].toString());
		for (MimeMessage message : messages) {
			assertEquals("Exchange done", message.getSubject());
			String whole = GreenMailUtil.getWholeMessage(message);
			// mail.xsl renders the node as HTML; two company elements give "Companies: 2".
			assertTrue(whole.contains("<p>Companies: 2</p>") && whole.contains("text/html"));
			assertTrue(whole.contains("filename=report.txt") && whole.contains("two companies sent"));
		}
	}

	@Test
	void errorMessageFailurePrintsInsteadOfThrowing() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket yields a port with no listener, so the connection
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Mailer mailer = new Mailer(configuration(closedPort)).addTo("a@example.org").setSubject("Exchange failed");
		// System.err is swapped so the printed failure can be read, and it is restored in finally
		// so later tests print normally.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			mailer.sendErrorMessage();
		} finally {
			System.setErr(err);
		}
		// The test reaches this line only if sendErrorMessage returned without throwing; the
		// printed trace must name EmailException.
		assertTrue(printed.toString().contains("EmailException"));
	}

	@Test
	void sslWithoutAPortKeySendsToTheSmtpsPort() throws Exception {
		// With email.ssl set, delivery is expected on 465 even though email.smtp.port still names
		// the plain test port.
		GreenMail smtps = new GreenMail(new ServerSetup(465, null, ServerSetup.PROTOCOL_SMTPS));
		smtps.setUser("exchanger@example.org", "exchanger", "secret");
		SSLContext previous = SSLContext.getDefault();
		SSLContext trustingGreenMail = SSLContext.getInstance("TLS");
		// DummyTrustManager accepts GreenMail's certificate; it is made the JVM default so
		// Mailer's TLS connection uses it.
		trustingGreenMail.init(null, new TrustManager[] { new DummyTrustManager() }, null);
		Configuration configuration = configuration(ServerSetupTest.SMTP.getPort());
		configuration.setProperty("email.ssl", true);
		smtps.start();
		try {
			SSLContext.setDefault(trustingGreenMail);
			new Mailer(configuration).addTo("a@example.org").setSubject("Exchange done")
					.setMessage(SaxonUtils.buildXdmNode("<companies/>"), "src/test/resources/mail.xsl").send();
			assertEquals("Exchange done", smtps.getReceivedMessages()[0].getSubject());
		} finally {
			// The previous default context is put back and the server stopped even if sending
			// fails, so other tests are not affected.
			SSLContext.setDefault(previous);
			smtps.stop();
		}
	}

	/**
	 * A new BaseConfiguration on every call, so the email.ssl key set in one test never reaches
	 * another.
	 */
	private static Configuration configuration(int port) {
		Configuration configuration = new BaseConfiguration();
		configuration.setProperty("email.host", "localhost");
		configuration.setProperty("email.smtp.port", port);
		configuration.setProperty("email.user", "exchanger");
		configuration.setProperty("email.password", "secret");
		configuration.setProperty("email.from", "exchanger@example.org");
		return configuration;
	}
}
