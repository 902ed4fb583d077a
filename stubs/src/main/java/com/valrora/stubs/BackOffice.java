package com.valrora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the shop's back office (the web API that RemoteApi and McImportAPI call).
 * Form POSTs to /index.php/<route>, JSON answers with err (0 = ok). Its data is one shop, read from
 * backoffice.json and changed in memory by the calls; every answer is computed from it.
 */
public class BackOffice {

	/** a route: the posted form in, the answer's fields out (err 0 is added); an exception gives err 1 and its message */
	public interface Route {
		JSONObject handle(Map<String, String> form) throws Exception;
	}

	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, Route> routes = new HashMap<>();
	private final Set<String> openRoutes = new HashSet<>();
	private final Set<String> keys = new HashSet<>();

	public BackOffice(int port, JSONObject data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/index.php/", this::serve);
		UserRoutes.register(this);
		ImporterRoutes.register(this);
		ReportRoutes.register(this);
		GoodsRoutes.register(this);
		OrderRoutes.register(this);
		ExchangeRoutes.register(this);
		CountryRoutes.register(this);
		VatRoutes.register(this);
	}

	public static JSONObject loadData() throws IOException {
		try (InputStream in = BackOffice.class.getResourceAsStream("backoffice.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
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

	public JSONObject getData() {
		return data;
	}

	/** the array under this key of the data, an empty one put there when missing */
	public JSONArray list(String key) {
		if (!data.has(key)) {
			data.put(key, new JSONArray());
		}
		return data.getJSONArray(key);
	}

	/** a route that needs the key of a signed-in user */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** a route that anyone may call */
	public void openRoute(String path, Route route) {
		routes.put(path, route);
		openRoutes.add(path);
	}

	/** a plain handler of a path outside /index.php: a stand-in of another server, on the same port */
	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	public String newKey() {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.add(key);
		return key;
	}

	public void dropKey(String key) {
		keys.remove(key);
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/index.php".length());
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (ex.getRequestURI().getRawQuery() != null) {
			form.putAll(parseForm(ex.getRequestURI().getRawQuery()));
		}
		Route route = routes.get(path);
		JSONObject rep;
		if (route == null) {
			rep = new JSONObject().put("err", 404).put("msg", "no route " + path);
		} else if (!openRoutes.contains(path) && !keys.contains(form.get("key"))) {
			rep = new JSONObject().put("err", 6011).put("msg", "please sign in");
		} else {
			try {
				synchronized (data) {
					rep = route.handle(form);
				}
				if (!rep.has("err")) {
					rep.put("err", 0);
				}
			} catch (Exception e) {
				rep = new JSONObject().put("err", 1).put("msg", String.valueOf(e.getMessage()));
			}
		}
		byte[] body = rep.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
