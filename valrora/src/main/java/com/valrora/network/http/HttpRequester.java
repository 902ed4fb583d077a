/*
 * Sends GET and POST requests and returns the whole response body, decoded as UTF-8, in an
 * HttpRespons. Both paths build their parameters with encode and finish in read, which drains the
 * stream and then disconnects.
 */
package com.valrora.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Plain HttpURLConnection client: GET with a query map, POST of a url-encoded form (UTF-8). */
public class HttpRequester {

	public HttpRespons sendGet(String url, Map<String, String> query) throws IOException {
		String params = encode(query);
		if (params.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + params;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		return read(conn);
	}

	public HttpRespons sendPost(String url, Map<String, String> form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// The body must be written and closed before read opens the response, which is what sends
		// the request.
		out.write(encode(form).getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	private String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				// Keys and values are form-encoded, e.g. "a b" becomes "a+b"; a null value makes
				// URLEncoder.encode throw.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** reads the body; a 4xx/5xx answer throws an IOException from getInputStream() */
	private HttpRespons read(HttpURLConnection conn) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new HttpRespons(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
