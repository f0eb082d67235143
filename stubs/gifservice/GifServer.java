// Stands in for the GIF search service that GifHelper talks to: a small HTTP server on this
// machine that serves the .gif files of a folder. "trending" lists them by name, "search" lists
// those whose name holds the query, and "files/<name>" sends a file. Start it and set the system
// property "ixneren.gifServerUrl" to getUrl() to point the app at it.
package gifservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import fileservice.FileServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GifServer extends FileServer {
	public GifServer(File folder, int port) throws IOException {
		super(folder, port, "/v1/");
	}

	public static void main(String[] args) throws IOException {
		GifServer server = new GifServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8088);
		System.out.println("GIF service at " + server.getUrl());
	}

	@Override
	protected void handle(HttpExchange exchange, String path) throws IOException {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (path.startsWith("files/")) {
				sendFile(exchange, path.substring("files/".length()), "image/gif");
			} else if (path.equals("trending") || path.equals("search")) {
				String q = path.equals("search") ? query.getOrDefault("q", "").toLowerCase(Locale.US) : "";
				int offset = path.equals("search") ? Integer.parseInt(query.getOrDefault("offset", "0")) : 0;
				int limit = Integer.parseInt(query.getOrDefault("limit", "24"));
				send(exchange, 200, "application/json", listPage(q, offset, limit).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String listPage(String q, int offset, int limit) {
		File[] files = folder.listFiles();
		List<String> names = new ArrayList<>();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				if (name.toLowerCase(Locale.US).endsWith(".gif") && name.toLowerCase(Locale.US).contains(q)) {
					names.add(name);
				}
			}
		}
		List<Map<String, String>> data = new ArrayList<>();
		for (int i = offset; i < names.size() && i < offset + limit; i++) {
			String name = names.get(i);
			Map<String, String> gif = new LinkedHashMap<>();
			gif.put("id", "gif_" + name.substring(0, name.length() - 4));
			gif.put("preview_url", getUrl() + "files/" + name);
			gif.put("url", getUrl() + "files/" + name);
			data.add(gif);
		}
		Map<String, Object> pagination = new LinkedHashMap<>();
		pagination.put("offset", offset);
		pagination.put("count", data.size());
		pagination.put("total_count", names.size());
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("pagination", pagination);
		page.put("data", data);
		return new Gson().toJson(page);
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> ret = new HashMap<>();
		if (rawQuery == null) {
			return ret;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				ret.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return ret;
	}
}
