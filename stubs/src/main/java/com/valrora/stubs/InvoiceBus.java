package com.valrora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the Turkish invoice bus (BirFatura) that ForestClientInvoiceBus calls: the BirFatura switch
 * (POST /SwitchBirFatura?oper&dealerId&shopId, answers the shop's token), the payment names (POST /payments?dealerId),
 * pushing documents (POST /invoice, a JSON list) and taking them back (PUT /invoice?dealerId&shopId&idList).
 * It keeps what it gets in memory and answers each document id with the state the program reads
 * (Document.STATUS_*): pushed, pushed again, refused while the shop's switch is off, dirty (no items), taken back, unknown.
 * Every call needs the header "key".
 */
public class InvoiceBus {

	static final int PUSHED = 1, TAKE_BACK = 2, TAKE_BACK_NON = 7, RE_PUSHED = 8, OPER_FAILED = 9, ERROR = -1;

	private final HttpServer server;
	/** dealerId_shopId → token, for the shops whose switch is on */
	private final Map<String, String> tokens = new HashMap<>();
	/** dealerId → payment names */
	private final Map<String, List<Object>> payments = new HashMap<>();
	/** dealerId_shopId → document id → the document as pushed */
	private final Map<String, Map<Integer, JSONObject>> invoices = new HashMap<>();

	public InvoiceBus(int port) throws IOException {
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

	public synchronized Map<Integer, JSONObject> getInvoices(String dealerId, String shopId) {
		return invoices.computeIfAbsent(dealerId + "_" + shopId, k -> new HashMap<>());
	}

	public synchronized List<Object> getPayments(String dealerId) {
		return payments.get(dealerId);
	}

	public synchronized String getToken(String dealerId, String shopId) {
		return tokens.get(dealerId + "_" + shopId);
	}

	private synchronized String handle(String method, String path, Map<String, String> query, String body) {
		String shop = query.get("dealerId") + "_" + query.get("shopId");
		if (method.equals("POST") && path.equals("/SwitchBirFatura")) {
			if ("1".equals(query.get("oper"))) {
				return tokens.computeIfAbsent(shop, k -> UUID.randomUUID().toString().replace("-", ""));
			}
			return Objects.toString(tokens.remove(shop), "");
		}
		if (method.equals("POST") && path.equals("/payments")) {
			payments.put(query.get("dealerId"), new JSONArray(body).toList());
			return String.valueOf(payments.get(query.get("dealerId")).size());
		}
		JSONObject states = new JSONObject();
		if (method.equals("POST") && path.equals("/invoice")) {
			JSONArray docs = new JSONArray(body);
			for (int i = 0; i < docs.length(); i++) {
				JSONObject doc = docs.getJSONObject(i);
				String docShop = doc.optString("dealerId") + "_" + doc.optString("shopId");
				Map<Integer, JSONObject> stored = invoices.computeIfAbsent(docShop, k -> new HashMap<>());
				int state;
				if (!tokens.containsKey(docShop)) {
					state = OPER_FAILED;
				} else if (doc.optJSONArray("documentItems") == null || doc.getJSONArray("documentItems").isEmpty()) {
					state = ERROR;
				} else {
					state = stored.containsKey(doc.getInt("documentId")) ? RE_PUSHED : PUSHED;
					stored.put(doc.getInt("documentId"), doc);
				}
				states.put(String.valueOf(doc.getInt("documentId")), new JSONObject().put("state", state));
			}
			return states.toString();
		}
		if (method.equals("PUT") && path.equals("/invoice")) {
			Map<Integer, JSONObject> stored = invoices.computeIfAbsent(shop, k -> new HashMap<>());
			for (String id : query.getOrDefault("idList", "").split(",")) {
				if (!id.isEmpty()) {
					states.put(id, new JSONObject().put("state", stored.remove(Integer.valueOf(id)) != null ? TAKE_BACK : TAKE_BACK_NON));
				}
			}
			return states.toString();
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// a repeated name (idList=1&idList=2) gives a comma list
				query.merge(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
			}
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		String answer = null;
		int status = 401;
		if (ex.getRequestHeaders().getFirst("key") != null) {
			answer = handle(ex.getRequestMethod(), path, query, body);
			status = answer == null ? 404 : 200;
		}
		System.out.println("invoice bus: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + answer);
		byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
