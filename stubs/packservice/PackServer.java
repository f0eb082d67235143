// Stands in for the content-pack server whose base url lib.Application gives the pack installer: a
// small HTTP server on this machine that sends the files of a folder by name, e.g. "<pack>.czip"
// (the pack's zip) and "<pack>_preview.jpg". Start it and set the system property
// "ixneren.packsServerUrl" to getUrl() to point the app at it.
package packservice;

import com.sun.net.httpserver.HttpExchange;

import fileservice.FileServer;

import java.io.File;
import java.io.IOException;

public class PackServer extends FileServer {
	public PackServer(File folder, int port) throws IOException {
		super(folder, port, "/packs/");
	}

	public static void main(String[] args) throws IOException {
		PackServer server = new PackServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		System.out.println("Pack server at " + server.getUrl());
	}

	@Override
	protected void handle(HttpExchange exchange, String name) throws IOException {
		sendFile(exchange, name, name.endsWith(".jpg") ? "image/jpeg" : "application/zip");
	}
}
