// Stand-in for the app's servers (movies-api.example, updates.example and YouTube's video info),
// which can't be had here. It serves the app's API from the plain data files in a folder
// (-Dmoviesapi.data, default stubs/movies-api/data) and any other path from stubs/movies-api/www.
// Run alone: java stubs/movies-api/MoviesApi.java (as root, it listens on 127.0.0.1:80).
package moviesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MoviesApi {
	// Secrets shared with the app: URLProvider's token salt, RequestMV's sync key, DataLoader's reply key
	static final String TOKEN_SALT = "YOUR_TOKEN_SALT";
	static final String SYNC_KEY = "YOUR_SYNC_KEY";
	static final String REPLY_KEY = "<DECRYPTION_KEY>";
	static final String CATEGORY_FIELDS[] = {"Name", "Action", "Type", "Image", "Update"};
	static final String VIDEO_FIELDS[] = {"Name", "Type", "Link", "Image"};

	/** Movie names sent to /CApp/getinfo/index_re.php, in order. */
	public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("MoviesApi on http://127.0.0.1:80/, data " + data(""));
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", MoviesApi::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static Path data(String name) {
		return Paths.get(System.getProperty("moviesapi.data", "stubs/movies-api/data"), name);
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/CApp/CA_movie/")) {
				reply(exchange, 200, encrypt(api(query)).getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals("/CApp/getinfo/index_re.php")) {
				reply(exchange, 200, movieRequest(query).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/get_video_info")) {
				reply(exchange, 200, videoInfo(query.get("video_id")).getBytes(StandardCharsets.UTF_8));
			} else {
				Path file = Paths.get("stubs/movies-api/www").resolve(path.substring(1)).normalize();
				if (file.startsWith("stubs/movies-api/www") && Files.isRegularFile(file))
					reply(exchange, 200, Files.readAllBytes(file));
				else
					reply(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The JSON reply to /CApp/CA_movie/?action=... */
	static String api(Map<String, String> q) throws Exception {
		if (q.get("token") == null || !q.get("token").equals(md5(TOKEN_SALT + q.get("time"))))
			return "{\"ErrorCode\":3,\"Message\":\"Invalid token\",\"More\":\"false\"}";
		String action = String.valueOf(q.get("action"));
		switch (action) {
		case "getcategory_se":
			return "{\"ErrorCode\":0,\"Data\":" + json(rows("categories.tsv", null), CATEGORY_FIELDS) + "}";
		case "getseries":
			return "{\"ErrorCode\":0,\"Data\":" + json(rows("series.tsv", q.get("keywords")), CATEGORY_FIELDS) + "}";
		case "getlistcontent":
			return page(rows("videos.tsv", q.get("cate")), q);
		case "getsearch":
			List<String[]> hits = new ArrayList<String[]>();
			for (String[] video : rows("videos.tsv", null))
				if (video[1].toLowerCase().contains(q.get("keywords").toLowerCase()))
					hits.add(java.util.Arrays.copyOfRange(video, 1, video.length));
			if (hits.isEmpty())
				return "{\"ErrorCode\":2,\"Message\":\"No video found\",\"More\":\"false\"}";
			return page(hits, q);
		case "getversion":
			Properties version = properties("version.properties");
			StringBuilder sb = new StringBuilder("{\"ErrorCode\":0,\"Message\":\"\"");
			for (String key : version.stringPropertyNames()) {
				String value = version.getProperty(key);
				boolean literal = value.matches("-?\\d+|true|false");
				sb.append(",\"").append(key).append("\":").append(literal ? value : quote(value));
			}
			return sb.append("}").toString();
		default:
			return "{\"ErrorCode\":1,\"Message\":\"Unknown action " + action + "\",\"More\":\"false\"}";
		}
	}

	/** One page of videos; the page size is capped by server.properties' max.pagesize. */
	static String page(List<String[]> videos, Map<String, String> q) throws IOException {
		int max = Integer.parseInt(properties("server.properties").getProperty("max.pagesize"));
		int size = Math.min(Integer.parseInt(q.get("pagesize")), max);
		int from = Math.min(Integer.parseInt(q.get("pageindex")) * size, videos.size());
		int to = Math.min(from + size, videos.size());
		return "{\"ErrorCode\":0,\"More\":\"" + (to < videos.size()) + "\",\"Data\":"
				+ json(videos.subList(from, to), VIDEO_FIELDS) + "}";
	}

	static String movieRequest(Map<String, String> q) throws Exception {
		if (q.get("a") == null || !q.get("a").equals(md5(SYNC_KEY + q.get("d"))))
			return "ERROR invalid key";
		REQUESTS.add(q.get("b"));
		System.out.println("MoviesApi: movie requested: " + q.get("b"));
		return "OK";
	}

	/** YouTube's video info: url_encoded_fmt_stream_map lists "itag=..&url=.." per format. */
	static String videoInfo(String id) throws IOException {
		List<String> streams = new ArrayList<String>();
		for (String[] format : rows("youtube.tsv", id))
			streams.add("itag=" + format[0] + "&url=" + URLEncoder.encode(format[1], "UTF-8"));
		if (streams.isEmpty())
			return "status=fail&reason=" + URLEncoder.encode("This video is unavailable.", "UTF-8");
		return "status=ok&video_id=" + id + "&url_encoded_fmt_stream_map=" + URLEncoder.encode(String.join(",", streams), "UTF-8");
	}

	/** Rows of a TSV data file; with a key, only the rows whose first column is key, without it. */
	static List<String[]> rows(String file, String key) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(data(file), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t");
			if (key == null)
				rows.add(cells);
			else if (cells[0].equals(key))
				rows.add(java.util.Arrays.copyOfRange(cells, 1, cells.length));
		}
		return rows;
	}

	static Properties properties(String file) throws IOException {
		Properties p = new Properties();
		p.load(Files.newBufferedReader(data(file), StandardCharsets.UTF_8));
		return p;
	}

	static String json(List<String[]> rows, String[] fields) {
		List<String> objects = new ArrayList<String>();
		for (String[] row : rows) {
			List<String> members = new ArrayList<String>();
			for (int i = 0; i < fields.length; i++)
				members.add(quote(fields[i]) + ":" + quote(row[i]));
			objects.add("{" + String.join(",", members) + "}");
		}
		return "[" + String.join(",", objects) + "]";
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02X", b & 0xff));
		return hex.toString();
	}

	/** Base64 of RC4(REPLY_KEY, UTF-8 text), which the app's CartoonRC4.decrypt reads. */
	static String encrypt(String text) throws Exception {
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REPLY_KEY.getBytes(StandardCharsets.US_ASCII), "ARCFOUR"));
		return Base64.getEncoder().encodeToString(rc4.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
