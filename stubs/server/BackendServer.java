/*
 * Stand-in for the app's backend (the WCF-style HTTP services on the *.example host names).
 * One server on port 80 of the address those names resolve to (the hosts file given to the JVM
 * with -Djdk.net.hosts.file), answering every host name. Its state is seeded from data.json
 * beside this file; every answer is computed from the request and that state.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

	/** One request: path segments after the route's prefix, query/form parameters and body. */
	public static class Request {
		public final String method;
		public final String path;
		/** The path segments after the matched prefix, URL-decoded. */
		public final List<String> args = new ArrayList<String>();
		/** Query and urlencoded form parameters. */
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final byte[] body;
		public final String contentType;

		Request(String method, String path, byte[] body, String contentType) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.contentType = contentType == null ? "" : contentType;
		}

		public String arg(int i) {
			return i < args.size() ? args.get(i) : "";
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The body as JSON (the app posts JSON objects as StringEntity). */
		public JsonObject json() {
			return JsonParser.parseString(text()).getAsJsonObject();
		}
	}

	public interface Handler {
		/** Answers the request with a body, or null for 404. */
		Object handle(Request r);
	}

	private static final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	private static HttpServer server;
	private static JsonObject data;
	private static final Map<String, String> once = new LinkedHashMap<String, String>();

	/** Registers a handler for every path that starts with prefix (longest prefix wins). */
	public static void route(String prefix, Handler h) {
		routes.put(prefix.toLowerCase(), h);
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		reset();
		Accounts.register();
		Catering.register();
		Market.register();
		Supervision.register();
		Messages.register();
		InetAddress addr = InetAddress.getByName("service.example");
		server = HttpServer.create(new InetSocketAddress(addr, 80), 50);
		server.createContext("/", BackendServer::serve);
		server.start();
	}

	/** Reloads the state from data.json, dropping every change. */
	public static synchronized void reset() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		once.clear();
	}

	/** Test hook: the next request whose path starts with prefix gets text as its body instead (as a gateway's page would). */
	public static synchronized void answerOnce(String prefix, String text) {
		once.put(prefix.toLowerCase(), text);
	}

	/** A table of the state, e.g. "users". */
	public static synchronized JsonArray table(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The rows of a table whose field equals value. */
	public static List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** The first row of a table whose field equals value, or null. */
	public static JsonObject find(String table, String field, String value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Test hook: sets field of the rows of a table whose key field equals key; returns how many. */
	public static synchronized int set(String table, String keyField, String key, String field, String value) {
		List<JsonObject> rows = where(table, keyField, key);
		for (JsonObject o : rows) {
			o.addProperty(field, value);
		}
		return rows.size();
	}

	/** Text of a field, "" when absent. */
	public static String str(JsonObject o, String field) {
		return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	/** The next free number of a table's numeric field. */
	public static int nextId(String table, String field) {
		int max = 0;
		for (JsonElement e : table(table)) {
			max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), field)));
		}
		return max + 1;
	}

	/** A WCF string answer: the XML-wrapped form the app compares. */
	public static String wcfString(String s) {
		return "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + s + "</string>";
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		Request r = new Request(ex.getRequestMethod(), path, buf.toByteArray(),
				ex.getRequestHeaders().getFirst("Content-Type"));
		decode(ex.getRequestURI().getRawQuery(), r.params);
		if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
			decode(r.text(), r.params);
		}
		String best = null;
		for (String prefix : routes.keySet()) {
			if (path.toLowerCase().startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		Object answer = null;
		synchronized (BackendServer.class) {
			for (String p : once.keySet()) {
				if (path.toLowerCase().startsWith(p)) {
					answer = once.remove(p);
					break;
				}
			}
		}
		if (answer == null && best != null) {
			for (String s : path.substring(best.length()).split("/")) {
				if (!s.isEmpty()) {
					r.args.add(URLDecoder.decode(s, "UTF-8"));
				}
			}
			synchronized (BackendServer.class) {
				answer = routes.get(best).handle(r);
			}
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer
				: answer == null ? "not found".getBytes(StandardCharsets.UTF_8)
				: answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void decode(String q, Map<String, String> into) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}
}
