// The small HTTP server on this machine that the service stand-ins (gifservice.GifServer,
// packservice.PackServer) are made on: it answers under one path and sends the files of a folder.
package fileservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class FileServer {
	protected final File folder;
	private final String path;
	private final HttpServer server;

	protected FileServer(File folder, int port, String path) throws IOException {
		this.folder = folder;
		this.path = path;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, exchange -> handle(exchange, exchange.getRequestURI().getPath().substring(path.length())));
		server.start();
	}

	/**
	 * The base url of the server, ending in "/".
	 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Answers a request for the part of the path after the base path.
	 */
	protected abstract void handle(HttpExchange exchange, String name) throws IOException;

	/**
	 * Sends the folder's file of that name, or "not found" when the folder holds none.
	 */
	protected void sendFile(HttpExchange exchange, String name, String type) throws IOException {
		File file = new File(folder, name);
		if (!folder.equals(file.getParentFile()) || !file.isFile()) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	protected static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
