package com.valrora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the shop's own system that receives each printed order (the setting output_url_value, POSTed by
 * OrderStandardOutput as JSON with the headers key, shopId and isTesting). It stores what it gets: a POST adds
 * {key, shopId, isTesting, order} to its list, a GET answers the list.
 */
public class OrderReceiver {

	private final HttpServer server;
	private final JSONArray received = new JSONArray();

	public OrderReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** what came so far */
	public synchronized JSONArray getReceived() {
		return new JSONArray(received.toString());
	}

	private void serve(HttpExchange ex) throws IOException {
		JSONObject rep;
		synchronized (this) {
			if ("POST".equals(ex.getRequestMethod())) {
				received.put(new JSONObject().put("key", ex.getRequestHeaders().getFirst("key"))
						.put("shopId", ex.getRequestHeaders().getFirst("shopId")).put("isTesting", ex.getRequestHeaders().getFirst("isTesting"))
						.put("order", new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
				System.out.println("order receiver: order " + received.getJSONObject(received.length() - 1).getJSONObject("order").opt("orderId") + " received");
				rep = new JSONObject().put("received", received.length());
			} else {
				rep = new JSONObject().put("list", received);
			}
		}
		byte[] body = rep.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
