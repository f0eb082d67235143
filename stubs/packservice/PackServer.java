// Stands in for the content-pack server whose base url lib.Application gives the pack installer: a
// small HTTP server on this machine that sends the files of a folder by name, e.g. "<pack>.czip"
// (the pack's zip) and "<pack>_preview.jpg". Start it and set the system property
// "ixneren.packsServerUrl" to getUrl() to point the app at it.
package packservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PackServer {
	private final File folder;
	private final HttpServer server;

	public PackServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/packs/", this::handle);
		server.start();
	}

	/**
	 * The base url of the server, ending in "/", for "ixneren.packsServerUrl".
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/packs/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PackServer server = new PackServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Pack server at " + server.getUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring("/packs/".length()));
		if (!folder.equals(file.getParentFile()) || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = file.getName().endsWith(".jpg") ? "image/jpeg" : "application/zip";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
