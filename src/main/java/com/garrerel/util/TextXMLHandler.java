/*
 * Builds the XML request bodies for two SMS gateways from XOM elements and prepares a
 * commons-email SimpleEmail for SMTP, taking credentials, sender names and server settings from
 * the properties held by PropertiesLoader. Each builder reads those properties through static
 * calls, so PropertiesLoader must be loaded first, as both main methods here do. The XML builders
 * return only the serialized root element with no declaration, and Main prepends one before
 * URL-encoding the Sinfini payload.
 */
package com.garrerel.util;

import nu.xom.Element;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.SimpleEmail;

/**
 * 
 * Builds the SMS gateway XML payloads and the configured email sender
 *
 */

public class TextXMLHandler {

	public static final String VALUE_TEXT_SINFINI_XML_PREFIX = "<?xml version=\"1.0\"?>";

	public static final String FIELD_TEXT_VODAFONE_SMS = "SMS";
	public static final String FIELD_TEXT_VODAFONE_AUTHENTICATION = "authentication";
	public static final String FIELD_TEXT_VODAFONE_USERNAME = "username";

	public static final String FIELD_TEXT_VODAFONE_PASSWORD = "password";
	public static final String FIELD_TEXT_VODAFONE_MESSAGE = "message";
	public static final String FIELD_TEXT_VODAFONE_SENDER = "sender";

	public static final String VALUE_TEXT_VODAFONE_SENDER = "Exmpl";
	public static final String FIELD_TEXT_VODAFONE_TEXT = "text";
	public static final String FIELD_TEXT_VODAFONE_RECIPENTS = "recipients";
	public static final String FIELD_TEXT_VODAFONE_GSM = "gsm";

	/**
	 * Joined as text in front of the mobile number in the gsm element only, so 9000000000 becomes
	 * 919000000000, while getSinfiniXML sends the number unchanged.
	 */
	public static final String VALUE_TEXT_VODAFONE_PREFIX = "91";

	public static final String FIELD_TEXT_SINFINI_XMLAPI = "xmlapi";
	public static final String FIELD_TEXT_SINFINI_XML_AUTH = "auth";
	public static final String FIELD_TEXT_SINFINI_XML_APIKEY = "apikey";
	public static final String FIELD_TEXT_SINFINI_XML_SEND_SMS = "sendSMS";
	public static final String FIELD_TEXT_SINFINI_XML_SENDER = "sender";

	public static final String VALUE_TEXT_SINFINI_XML_SENDER = "EXMPLE";
	public static final String FIELD_TEXT_SINFINI_XML_TEXT = "text";
	public static final String FIELD_TEXT_SINFINI_XML_TO = "to";

	public static final String FIELD_TEXT_SINFINI_XML_RESPONSE = "response";
	/**
	 * Text of the response element, which getSinfiniXML appends under the root after sendSMS.
	 */
	public static final String VALUE_TEXT_SINFINI_XML_RESPONSE = "Y";

	public static final String PROP_EMAIL_HOSTNAME = "email.hostname";
	public static final String PROP_EMAIL_SMTP_PORT = "email.smtp.port";
	public static final String PROP_EMAIL_USERNAME = "email.username";
	public static final String PROP_EMAIL_PASSWORD = "email.password";
	public static final String PROP_EMAIL_FROM = "email.from";
	public static final String PROP_EMAIL_FROM_NAME = "email.from.name";
	public static final String PROP_EMAIL_SSL_ENABLED = "email.ssl.enabled";
	public static final String PROP_EMAIL_TLS_ENABLED = "email.tls.enabled";

	/**
	 * Produces SMS with an authentication block holding the sms.vodafone username and password,
	 * then a message block with sender, text and a recipients element wrapping one gsm number.
	 * toXML escapes markup characters in the text, so an ampersand in the message comes out as
	 * &amp;.
	 */
	public static String getVodafoneXML(String mobile, String messagetext) {

		Element root = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_SMS);

		Element authentication = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_AUTHENTICATION);
		Element username = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_USERNAME);
		username.appendChild(PropertiesLoader.getPropertyValue("sms.vodafone.username"));
		Element password = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_PASSWORD);
		password.appendChild(PropertiesLoader.getPropertyValue("sms.vodafone.password"));

		authentication.appendChild(username);
		authentication.appendChild(password);

		root.appendChild(authentication);

		Element message = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_MESSAGE);
		Element sender = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_SENDER);
		sender.appendChild(PropertiesLoader.getPropertyValue("sms.vodafone.sender"));
		Element text = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_TEXT);
		text.appendChild(messagetext);
		Element recipients = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_RECIPENTS);

		Element gsm = new Element(TextXMLHandler.FIELD_TEXT_VODAFONE_GSM);
		gsm.appendChild(TextXMLHandler.VALUE_TEXT_VODAFONE_PREFIX + mobile);

		recipients.appendChild(gsm);
		message.appendChild(sender);
		message.appendChild(text);
		message.appendChild(recipients);
		root.appendChild(message);

		return root.toXML();
	}

	/**
	 * Produces xmlapi with auth holding the sms.sinfini.apikey value, then a sendSMS block, then a
	 * response element set to Y.
	 */
	public static String getSinfiniXML(String mobile, String messagetext) {

		Element root = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XMLAPI);

		Element auth = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_AUTH);
		Element apikey = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_APIKEY);
		apikey.appendChild(PropertiesLoader.getPropertyValue("sms.sinfini.apikey"));
		auth.appendChild(apikey);
		root.appendChild(auth);

		Element sendSMS = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_SEND_SMS);
		Element sender = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_SENDER);
		sender.appendChild(PropertiesLoader.getPropertyValue("sms.sinfini.sender"));
		Element text = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_TEXT);
		text.appendChild(messagetext);
		Element to = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_TO);
		to.appendChild(mobile);

		// The append order fixes the serialized order: to, then sender, then text.
		sendSMS.appendChild(to);
		sendSMS.appendChild(sender);
		sendSMS.appendChild(text);

		Element response = new Element(TextXMLHandler.FIELD_TEXT_SINFINI_XML_RESPONSE);
		response.appendChild(TextXMLHandler.VALUE_TEXT_SINFINI_XML_RESPONSE);

		root.appendChild(sendSMS);
		root.appendChild(response);

		return root.toXML();
	}

	/**
	 * A new SimpleEmail is built on every call, so recipients that a caller adds never carry over
	 * to the next message. The port is parsed with Integer.valueOf, so a missing or non-numeric
	 * email.smtp.port throws NumberFormatException before anything is sent.
	 */
	public static Email getEmailProvider() {

		Email mail = new SimpleEmail();
		mail.setHostName(PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_HOSTNAME));
		mail.setSmtpPort(Integer.valueOf(PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_SMTP_PORT)));
		mail.setAuthentication(PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_USERNAME), PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_PASSWORD));

		try {
			// A bad from address fails here, rather than returning an Email without a sender.
			mail.setFrom(PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_FROM), PropertiesLoader.getPropertyValue(TextXMLHandler.PROP_EMAIL_FROM_NAME));
		} catch (Exception e) {
			throw new RuntimeException("Invalid " + TextXMLHandler.PROP_EMAIL_FROM + " address", e);
		}
		// Debug mode makes JavaMail print the SMTP dialogue to standard output on every send.
		mail.setDebug(true);
		// getPropertyValueBool is true only for the exact text true, so a missing value or one
		// cased as TRUE leaves SSL and STARTTLS off.
		mail.setSSLOnConnect(PropertiesLoader.getPropertyValueBool(TextXMLHandler.PROP_EMAIL_SSL_ENABLED));
		mail.setStartTLSEnabled(PropertiesLoader.getPropertyValueBool(TextXMLHandler.PROP_EMAIL_TLS_ENABLED));

		return mail;
	}

	/**
	 * Loads the birdseyetech properties and prints a sample Sinfini payload without contacting the
	 * gateway.
	 */
	public static void main(String Args[]) {

		PropertiesLoader.getInstance("birdseyetech");
		System.out.println(TextXMLHandler.getSinfiniXML("9000000000", "Your pass is "));

	}

}
