package platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the eObject platform (a server that commands machines, not rebuilt here): a plain
 * HTTP server on 127.0.0.1 that asks for Basic authentication on its API and message bridge, keeps
 * every request it is sent and answers from what it keeps; other paths serve files openly.
 * <ul>
 * <li>HTTP message bridge {@code .../topic/{name}}: a POST queues its body on the topic; a GET takes
 * the queued messages (204 when none; several are joined by the {@code seperate-message-string}
 * header's text, counted by {@code number-of-message}).</li>
 * <li>{@code GET /api/e-object/time}: this machine's UTC time, {@code yyyy-MM-dd HH:mm:ss.SSS}.</li>
 * <li>{@code GET /api/e-object/updateDeviceAttributes/...}: kept, 200.</li>
 * <li>{@code POST /api/e-object/updateGatewayWithXML} with a gateway in JSON keeps each of its
 * devices, answered by {@code GET /api/device/get/{id}}.</li>
 * <li>any other POST is kept and its body is what a later GET of the same path answers; a GET answers
 * what was put or posted at its path (files get their Content-Length), else 404.</li>
 * </ul>
 * Start: {@code java platform.PlatformServer [port]} (default 8089).
 */
public class PlatformServer implements AutoCloseable {

	public static final String SEPARATOR = "@@@";

	/**
	 * A request as it was received.
	 */
	public static final class Request {
		public final String method;
		public final String path;
		public final String user;
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String path, String user, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.path = path;
			this.user = user;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + body;
		}
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	private final Map<String, Deque<String>> topics = new HashMap<String, Deque<String>>();

	private final Map<String, byte[]> contents = Collections.synchronizedMap(new HashMap<String, byte[]>());

	private final HttpServer server;

	public PlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/**
	 * Sets what a GET of the path answers.
	 */
	public void put(String path, byte[] content) {
		contents.put(path, content);
	}

	/**
	 * Queues a message on a topic of the message bridge.
	 */
	public void publish(String topic, String message) {
		synchronized (topics) {
			topics.computeIfAbsent(topic, t -> new ArrayDeque<String>()).add(message);
		}
	}

	/**
	 * @return the requests kept whose path starts with the prefix
	 */
	public List<Request> requests(String method, String pathPrefix) {
		List<Request> result = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.method.equals(method) && r.path.startsWith(pathPrefix)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		byte[] body = readAll(exchange.getRequestBody());
		String path = exchange.getRequestURI().getRawPath();
		boolean open = !path.startsWith("/api/") && !path.contains("/topic/");
		if (!open && (auth == null || !auth.startsWith("Basic "))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"eobject\"");
			send(exchange, 401, new byte[0]);
			return;
		}
		String user = auth == null ? null : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":")[0];
		String method = exchange.getRequestMethod();
		requests.add(new Request(method, path, user, exchange.getRequestHeaders(), new String(body, StandardCharsets.UTF_8)));
		int topic = path.indexOf("/topic/");
		if (topic >= 0) {
			bridge(exchange, method, path.substring(topic + 7), body);
		} else if ("POST".equals(method)) {
			contents.put(path, body);
			if (path.equals("/api/e-object/updateGatewayWithXML") && body.length > 0 && body[0] == '{') {
				for (JsonElement device : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
						.getAsJsonArray("devices")) {
					contents.put("/api/device/get/" + device.getAsJsonObject().get("id").getAsString(),
							device.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			send(exchange, 200, new byte[0]);
		} else if (path.equals("/api/e-object/time")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			send(exchange, 200, format.format(new Date()).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/api/e-object/updateDeviceAttributes/")) {
			send(exchange, 200, new byte[0]);
		} else {
			byte[] content = contents.get(path);
			send(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
		}
	}

	private void bridge(HttpExchange exchange, String method, String topic, byte[] body) throws IOException {
		if ("POST".equals(method)) {
			publish(topic, new String(body, StandardCharsets.UTF_8));
			send(exchange, 200, new byte[0]);
			return;
		}
		List<String> messages = new ArrayList<String>();
		synchronized (topics) {
			Deque<String> queue = topics.get(topic);
			while (queue != null && !queue.isEmpty()) {
				messages.add(queue.poll());
			}
		}
		if (messages.isEmpty()) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("number-of-message", String.valueOf(messages.size()));
		exchange.getResponseHeaders().set("seperate-message-string", SEPARATOR);
		send(exchange, 200, String.join(SEPARATOR, messages).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/**
	 * @return the messages posted to a topic and not yet taken
	 */
	public List<String> topic(String name) {
		synchronized (topics) {
			Deque<String> queue = topics.get(name);
			return queue == null ? new ArrayList<String>() : new ArrayList<String>(queue);
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
