// Stand-in for the publisher's web server (not the real one): serves the files of one folder over
// HTTP on loopback, for the update check (a version number) and the cross-promotion banners (a
// JSON list and its images).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer {
	private final HttpServer server;

	public WebServer(int port, File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			boolean found = file.isFile() && file.getPath().startsWith(folder.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
