package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the theme's servers, which can't be had here: the plan picture server
 * (POST /golocktheme/getmodel.do..., GET /pic/MARK_ID.jpg), the version server
 * (POST /versions/check?...&v=VERSION...) and the log server (POST /logger/world; GET reads back
 * what it received, one report a line).
 *
 * Start: java stubs/ThemeServer.java [port (8888)] [latest version (1.0)] [MARK_ID.jpg ...]
 */
public final class ThemeServer {
	private static final Pattern MARK = Pattern.compile("\"mark\"\\s*:\\s*(\\d+)");

	private final HttpServer server;
	private final String latestVersion;
	private final List<Picture> pictures = new CopyOnWriteArrayList<>();
	private final List<String> modelRequests = new CopyOnWriteArrayList<>();
	private final List<String> reports = new CopyOnWriteArrayList<>();

	private static final class Picture {
		long mark;
		int id;
		byte[] jpeg;
		String pubtime;
		String desc;
		String fontcolor;
	}

	public ThemeServer(int port, String latestVersion) throws IOException {
		this.latestVersion = latestVersion;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/golocktheme/getmodel.do", this::models);
		server.createContext("/pic/", this::picture);
		server.createContext("/versions/check", this::version);
		server.createContext("/logger/world", this::logger);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Holds a picture of the plan with this mark; it is offered to clients whose mark is older. */
	public void addPicture(long mark, int id, byte[] jpeg, String pubtime, String desc, String fontcolor) {
		Picture picture = new Picture();
		picture.mark = mark;
		picture.id = id;
		picture.jpeg = jpeg;
		picture.pubtime = pubtime;
		picture.desc = desc;
		picture.fontcolor = fontcolor;
		pictures.add(picture);
	}

	public String pictureUrl(long mark, int id) {
		return "http://127.0.0.1:" + port() + "/pic/" + mark + "_" + id + ".jpg";
	}

	/** The bodies posted to getmodel.do. */
	public List<String> modelRequests() {
		return modelRequests;
	}

	/** The bodies posted to the log server. */
	public List<String> reports() {
		return reports;
	}

	private void models(HttpExchange exchange) throws IOException {
		String body = read(exchange);
		modelRequests.add(body);
		Matcher matcher = MARK.matcher(body);
		long clientMark = matcher.find() ? Long.parseLong(matcher.group(1)) : 0;
		List<Picture> newer = new ArrayList<>();
		long newest = 0;
		for (Picture picture : pictures) {
			if (picture.mark > clientMark) {
				newer.add(picture);
				newest = Math.max(newest, picture.mark);
			}
		}
		if (newer.isEmpty()) {
			send(exchange, 200, "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		StringBuilder json = new StringBuilder("{\"result\":1,\"count\":" + newer.size() + ",\"mark\":" + newest + ",\"models\":[");
		for (int i = 0; i < newer.size(); i++) {
			Picture picture = newer.get(i);
			json.append(i > 0 ? "," : "").append("{\"id\":").append(picture.id)
					.append(",\"pic\":").append(quote(host + "/pic/" + picture.mark + "_" + picture.id + ".jpg"))
					.append(",\"dpi\":\"800*1280\",\"pubtime\":").append(quote(picture.pubtime))
					.append(",\"desc\":").append(quote(picture.desc))
					.append(",\"fontcolor\":").append(quote(picture.fontcolor))
					.append(",\"tail\":\"\"}");
		}
		send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}

	private void picture(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/pic/".length());
		for (Picture picture : pictures) {
			if (name.equals(picture.mark + "_" + picture.id + ".jpg")) {
				send(exchange, 200, picture.jpeg);
				return;
			}
		}
		send(exchange, 404, new byte[0]);
	}

	private void version(HttpExchange exchange) throws IOException {
		read(exchange);
		String version = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("v=")) {
				version = pair.substring(2);
			}
		}
		String answer;
		if (latestVersion.equals(version)) {
			answer = "1|||Up to date|||Version " + latestVersion + " is the latest.||| |||OK|||" + latestVersion;
		} else {
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/typeplan-" + latestVersion + ".apk";
			answer = "2|||New version|||Version " + latestVersion + " is available.|||" + url + "|||Download|||" + latestVersion;
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
	}

	private void logger(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			reports.add(read(exchange));
			send(exchange, 200, new byte[0]);
		} else {
			send(exchange, 200, String.join("\n", reports).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String text) {
		return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
	}

	public static void main(String[] args) throws IOException {
		ThemeServer server = new ThemeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8888,
				args.length > 1 ? args[1] : "1.0");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 2; i < args.length; i++) {
			File file = new File(args[i]);
			String[] markAndId = file.getName().replace(".jpg", "").split("_");
			server.addPicture(Long.parseLong(markAndId[0]), Integer.parseInt(markAndId[1]),
					Files.readAllBytes(file.toPath()), now, file.getName(), "#FFFFFF");
		}
		System.out.println("ThemeServer on 127.0.0.1:" + server.port());
	}
}
