package com.garrerel.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 
 * Plain HTTP client for the SMS gateway
 *
 */
public class HttpClient {

	/**
	 * Sends a GET to the given url and returns the response body as text. An HTTP error status
	 * throws, as HttpURLConnection does.
	 */
	public static String sendGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}
}
