// Stand-in for the Sinfini SMS gateway, an outside server that cannot be had here; it sends no SMS.
// It listens on 127.0.0.1, takes the GET that Main.sendSMS makes, URL-decodes the data parameter, parses the
// <xmlapi> document that TextXMLHandler.getSinfiniXML builds, prints the message and answers from it.
// Start: java stubs/SmsGateway.java PORT (the port of sms.sinfini.url in conf/birdseyetech_dev.conf)
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

public class SmsGateway {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String reply;
			try {
				reply = answer(exchange.getRequestURI().getRawQuery());
			} catch (Exception e) {
				reply = "<response><status>ERROR</status><message>unreadable payload: " + e.getMessage() + "</message></response>";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("SMS gateway stand-in listening on 127.0.0.1:" + args[0]);
	}

	static String answer(String query) throws Exception {
		String data = null;
		for (String parameter : query.split("&")) {
			if (parameter.startsWith("data=")) data = URLDecoder.decode(parameter.substring(5), "UTF-8");
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(data)));
		String apikey = field(document, "apikey"), to = field(document, "to"), sender = field(document, "sender"), text = field(document, "text");
		System.out.println("SMS to " + to + " from " + sender + ": " + text);

		String missing = (apikey.isEmpty() ? " apikey" : "") + (to.isEmpty() ? " to" : "") + (text.isEmpty() ? " text" : "");
		if (!missing.isEmpty()) return "<response><status>ERROR</status><message>missing" + missing + "</message></response>";
		return "<response><status>OK</status><to>" + to + "</to><sender>" + sender + "</sender><length>" + text.length() + "</length><parts>" + ((text.length() + 159) / 160) + "</parts></response>";
	}

	private static String field(Document document, String name) {
		return document.getElementsByTagName(name).getLength() == 0 ? "" : document.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
