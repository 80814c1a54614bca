/*
 * Runs Main end to end and checks three outputs: what it prints, what a loopback HTTP server
 * receives, and what GreenMail's SMTP server receives. The fake gateway is started once per class.
 * Its port is read from the loaded conf's sms.sinfini.url, so PropertiesLoader must be loaded
 * before the server binds. Recorded payloads are cleared before each test. run and printedBy are
 * static, so other test classes reuse the stdout capture.
 */
package com.garrerel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Runs Main as the command line does, with conf_dir=conf (set by Surefire), a gateway on loopback and
 * GreenMail at the conf's SMTP port.
 */
class MainTest {

	/**
	 * The email test expects this single user's address as the sender, with the personal name
	 * Notifier.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("mailer@example.com", "mailer", "secret"));

	static HttpServer gateway;
	/**
	 * The server handler runs on the HttpServer's own thread while the test thread reads, hence a
	 * concurrent list.
	 */
	static final List<String> payloads = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void startGateway() throws Exception {
		// Loads the birdseyetech conf so that getPropertyValue can answer on the next line.
		PropertiesLoader.getInstance("birdseyetech");
		int port = URI.create(PropertiesLoader.getPropertyValue("sms.sinfini.url")).getPort();
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		gateway.createContext("/", exchange -> {
			// Decoding turns the percent-encoded query back into plain text, so assertions compare
			// the readable data=<?xml...> string.
			payloads.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
			byte[] answer = "accepted 1".getBytes(StandardCharsets.UTF_8);
			// The declared length equals the body's byte count, so the client reads exactly
			// "accepted 1".
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		gateway.start();
	}

	@AfterAll
	static void stopGateway() {
		gateway.stop(0);
	}

	@BeforeEach
	void clear() {
		payloads.clear();
	}

	static String run(String... args) {
		return printedBy(() -> Main.main(args));
	}

	/**
	 * System.out is restored in finally even when the program throws, so later tests print
	 * normally again.
	 */
	static String printedBy(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void smsSendsThePayloadAndPrintsTheAnswer() {
		// Arguments are text, empty email, subject and mobile, which take the SMS path.
		String printed = run("Your code is 4821", "", "Hello", "9000000000");

		assertEquals(List.of("data=<?xml version=\"1.0\"?><xmlapi><auth><apikey>dev-api-key</apikey></auth>"
				+ "<sendSMS><to>9000000000</to><sender>EXMPLE</sender><text>Your code is 4821</text></sendSMS>"
				+ "<response>Y</response></xmlapi>"), payloads);
		// The "sending sms " line is followed by the gateway's reply on the next line.
		assertTrue(printed.contains("sending sms \naccepted 1"), printed);
	}

	@Test
	void shortArgumentsSendNothing() {
		// An empty first argument, a one-character one, and three arguments with an empty email
		// each send neither SMS nor mail.
		run("", "alice@example.com", "Hello", "9000000000");
		run("x", "alice@example.com", "Hello", "9000000000");
		run("Hello", "", "Body");

		assertEquals(List.of(), payloads);
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void emailGoesWithTheArgumentsAndSettings() throws Exception {
		String printed = run("Hello", "alice@example.com", "Body text");

		assertEquals(1, greenMail.getReceivedMessages().length);
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		InternetAddress from = (InternetAddress) mail.getFrom()[0];
		assertEquals("Hello", mail.getSubject());
		assertEquals("alice@example.com", mail.getAllRecipients()[0].toString());
		assertEquals("mailer@example.com Notifier", from.getAddress() + " " + from.getPersonal());
		assertEquals("Body text", GreenMailUtil.getBody(mail));
		assertTrue(printed.contains("sending mail to alice@example.com"), printed);
	}

	@Test
	void emailCarriesItsContentType() throws Exception {
		// Calls sendEmail directly to pass a content type, which main does not take here.
		Main.sendEmail("Report", "bob@example.com", "<b>ready</b>", "text/html");

		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertTrue(mail.getContentType().startsWith("text/html"), mail.getContentType());
		assertEquals("<b>ready</b>", GreenMailUtil.getBody(mail));
	}
}
