/*
 * Stand-in for the maker's servers that the app reaches by host name (adserver.example,
 * appli.example, time.example, ranking-host.example): one in-process HTTP server on port 80 of
 * this machine, which stubs/hosts points those names at. It serves the settings XML and the
 * self-icon app list from the data files beside it, their placeholder images, the server time,
 * and a working ranking service that issues ids, keeps each user's best score and ranks what it
 * stored.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MakerServers {
	private static final String SJIS = "Shift-JIS";
	private static final Path DATA = Paths.get("stubs", "servers");
	private static HttpServer server;

	private static final AtomicInteger lastId = new AtomicInteger();
	/** "app/type" to the entries of that ranking. */
	private static final Map<String, List<Entry>> rankings = new HashMap<String, List<Entry>>();

	private static final class Entry {
		String id;
		int score;
		String score2;
		Date date;
		String model;
		String info;
	}

	private MakerServers() {
	}

	/**
	 * Starts the server once per JVM; later calls do nothing, also from the other class loaders
	 * (Robolectric sandboxes) that load this class.
	 */
	public static synchronized void start() throws IOException {
		if (server != null || System.getProperty(MakerServers.class.getName()) != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/appli_ad/", MakerServers::file);
		server.createContext("/time.php", ex -> send(ex, 200, "text/plain",
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()).getBytes(SJIS)));
		server.createContext("/i/script/getid.php", ex -> send(ex, 200, "text/plain",
				("u" + System.currentTimeMillis() + "-" + lastId.incrementAndGet()).getBytes(SJIS)));
		server.createContext("/i/script/ranking.php", MakerServers::ranking);
		server.start();
		System.setProperty(MakerServers.class.getName(), "started");
	}

	/** The settings XML, the app list and the images, from the files beside this one. */
	private static void file(HttpExchange ex) throws IOException {
		Path path = DATA.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
		if (!Files.isRegularFile(path)) {
			send(ex, 404, "text/plain", "not found".getBytes(SJIS));
			return;
		}
		String name = path.toString();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html" : "text/xml; charset=Shift_JIS";
		send(ex, 200, type, Files.readAllBytes(path));
	}

	private static void ranking(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		try (InputStream in = ex.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String key = form.get("a") + "/" + form.get("t");
		StringBuilder reply = new StringBuilder();
		synchronized (rankings) {
			List<Entry> list = rankings.computeIfAbsent(key, k -> new ArrayList<Entry>());
			if ("1".equals(form.get("n"))) {
				Entry mine = find(list, form.get("id"));
				int score = Integer.parseInt(form.get("sc"));
				if (mine == null) {
					mine = new Entry();
					mine.id = form.get("id");
					mine.score = Integer.MIN_VALUE;
					list.add(mine);
				}
				if (score > mine.score) {
					mine.score = score;
					mine.score2 = form.getOrDefault("sc2", "0");
					mine.date = new Date();
					mine.model = model(ex.getRequestHeaders().getFirst("User-Agent"));
					mine.info = form.getOrDefault("info", "");
				}
				reply.append(rankOf(list, mine)).append('/').append(list.size());
			} else if ("1".equals(form.get("m"))) {
				List<Entry> sorted = new ArrayList<Entry>(list);
				sorted.sort(Comparator.comparingInt((Entry e) -> e.score).reversed());
				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss");
				for (Entry e : sorted) {
					reply.append(rankOf(list, e)).append('/').append(e.score).append('/')
							.append(format.format(e.date)).append('/').append(e.model).append('/')
							.append(e.info).append('/').append(e.score2).append('\n');
				}
			}
		}
		send(ex, 200, "text/plain", reply.toString().getBytes(SJIS));
	}

	private static Entry find(List<Entry> list, String id) {
		for (Entry e : list) {
			if (e.id.equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** One more than the number of entries with a higher score, so ties share a rank. */
	private static int rankOf(List<Entry> list, Entry entry) {
		int rank = 1;
		for (Entry e : list) {
			if (e.score > entry.score) {
				rank++;
			}
		}
		return rank;
	}

	/** The device model that a WebView user agent names, as in "(Linux; Android 15; Pixel)". */
	private static String model(String userAgent) {
		if (userAgent == null) {
			return "unknown";
		}
		int open = userAgent.indexOf('(');
		int close = userAgent.indexOf(')', open + 1);
		if (open < 0 || close < 0) {
			return userAgent.replace('/', ' ');
		}
		String[] parts = userAgent.substring(open + 1, close).split(";");
		return parts[parts.length - 1].trim().replace('/', ' ');
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
