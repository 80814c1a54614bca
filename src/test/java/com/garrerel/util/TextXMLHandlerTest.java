/*
 * Checks that TextXMLHandler builds the Sinfini and Vodafone XML payloads from the shipped conf.
 */
package com.garrerel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Builds the payloads from the shipped conf (conf_dir=conf, set by Surefire).
 */
class TextXMLHandlerTest {

	@Test
	void mainPrintsTheSinfiniPayload() {
		String printed = MainTest.printedBy(() -> TextXMLHandler.main(new String[0]));

		// After trim, the greedy (?s).*\n removes everything up to the last newline, so only the
		// final printed line, the payload, is compared.
		assertEquals("<xmlapi><auth><apikey>dev-api-key</apikey></auth><sendSMS><to>9000000000</to><sender>EXMPLE</sender>"
				+ "<text>Your pass is </text></sendSMS><response>Y</response></xmlapi>", printed.trim().replaceAll("(?s).*\n", ""));
	}

	@Test
	void vodafoneXmlPrefixesTheMobileAndEscapesTheText() {
		PropertiesLoader.getInstance("birdseyetech");

		// The mobile 9000000000 becomes 919000000000, and & and < become entities.
		assertEquals("<SMS><authentication><username>vodafone-user</username><password>vodafone-password</password></authentication>"
				+ "<message><sender>Exmpl</sender><text>A &amp; B &lt; C</text><recipients><gsm>919000000000</gsm></recipients></message></SMS>",
				TextXMLHandler.getVodafoneXML("9000000000", "A & B < C"));
	}
}
