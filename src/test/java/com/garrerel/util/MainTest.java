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

import com.sun.net.httpserver.HttpServer;

/**
 * Runs Main as the command line does, with conf_dir=conf (set by Surefire) and a gateway on loopback.
 */
class MainTest {

	static HttpServer gateway;
	static final List<String> payloads = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void startGateway() throws Exception {
		PropertiesLoader.getInstance("birdseyetech");
		int port = URI.create(PropertiesLoader.getPropertyValue("sms.sinfini.url")).getPort();
		gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		gateway.createContext("/", exchange -> {
			payloads.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
			byte[] answer = "accepted 1".getBytes(StandardCharsets.UTF_8);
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
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Main.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void smsSendsThePayloadAndPrintsTheAnswer() {
		String printed = run("Your code is 4821", "", "Hello", "9000000000");

		assertEquals(List.of("data=<?xml version=\"1.0\"?><xmlapi><auth><apikey>dev-api-key</apikey></auth>"
				+ "<sendSMS><to>9000000000</to><sender>EXMPLE</sender><text>Your code is 4821</text></sendSMS>"
				+ "<response>Y</response></xmlapi>"), payloads);
		assertTrue(printed.contains("sending sms \naccepted 1"), printed);
	}

	@Test
	void shortTextSendsNothing() {
		run("", "", "Hello", "9000000000");
		run("x", "", "Hello", "9000000000");

		assertEquals(List.of(), payloads);
	}
}
