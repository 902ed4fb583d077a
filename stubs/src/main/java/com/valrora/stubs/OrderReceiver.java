package com.valrora.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the shop's own system that receives each printed order (the setting output_url_value, POSTed by
 * OrderStandardOutput as JSON with the headers key, shopId and isTesting), at /orders of the back office's port.
 * It stores what it gets: a POST adds {key, shopId, isTesting, order} to its list, a GET answers the list.
 */
public class OrderReceiver {

	private final JSONArray received = new JSONArray();

	/** at /orders on the back office's port */
	public OrderReceiver(BackOffice bo) {
		bo.handle("/orders", this::serve);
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
