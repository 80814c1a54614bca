/*
 * Loads the birdseyetech properties, then sends an SMS, an email, or both, depending on the
 * command-line arguments. The SMS text is wrapped in gateway XML, URL-encoded and sent by HTTP
 * GET, while email uses the Email built by TextXMLHandler. Send failures only print a stack trace,
 * but a failed properties load happens before the try and ends the program.
 */
package com.garrerel.util;

import java.net.URLEncoder;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;

public class Main {

	public static final String VALUE_TEXT_SINFINI_XML_PREFIX = "<?xml version=\"1.0\"?>";

	public static void main(String[] args) {

		PropertiesLoader.getInstance("birdseyetech");

		try {
			System.out.println("Starting the process ");
			// args[0] is the SMS text and args[3] the number, and args[0] must have at least two
			// characters after trimming.
			if (args.length > 3 && args[0].trim().length() > 1) {
				System.out.println("sending sms ");
				Main.sendSMS(args[3], args[0]);
			}

			// args[0] also serves as the email subject, so four or more arguments send both an SMS
			// and an email.
			if (args.length > 2 && args[1].trim().length() > 1 && args[0].trim().length() > 1) {
				System.out.println("sending email");
				Main.sendEmail(args[0], args[1], args[2]);

			}

			System.out.println("Stopped execution successfully");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendSMS(String mobile, String text) throws Exception {
		String contentXML = TextXMLHandler.getSinfiniXML(mobile, text);
		String url = PropertiesLoader.getPropertyValue("sms.sinfini.url") + URLEncoder.encode(VALUE_TEXT_SINFINI_XML_PREFIX + contentXML, "UTF-8");
		String sinfiniResponse = HttpClient.sendGet(url);
		System.out.println(sinfiniResponse);
	}

	public static void sendEmail(String subject, String email, String body) throws EmailException {
		Email mail = TextXMLHandler.getEmailProvider();
		System.out.println("sending mail to " + email);
		mail.addTo(email);
		mail.setSubject(subject);
		mail.setMsg(body);
		mail.send();
	}

	public static void sendEmail(String subject, String email, String body, String contentType) throws EmailException {
		Email mail = TextXMLHandler.getEmailProvider();
		System.out.println("sending mail to " + email);
		mail.addTo(email);
		mail.setSubject(subject);
		mail.setContent(body, contentType);
		mail.send();
	}
}
