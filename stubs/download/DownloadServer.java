/*
 * Stand-in for two plain-HTTP hosts the code names: the connectivity probe that
 * OnlinePersistenceManager asks (http://www.google.com, answered 200 at "/") and the vendor's
 * download host http://downloads.vendor.example, whose /app/<name>.tr answers that design file's
 * bytes from the given folder (404 for anything else). Tests bind it on 127.0.0.1:80, which both
 * names reach through stubs/hosts.
 *
 *   java -cp <classes> download.DownloadServer 127.0.0.1 8081 DESIGN_FOLDER
 */
package download;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DownloadServer {

	public static HttpServer start(InetSocketAddress address, File designFolder) {
		try {
			HttpServer server = HttpServer.create(address, 0);
			server.createContext("/", exchange -> answer(exchange,
					exchange.getRequestURI().getPath().equals("/") ? "online".getBytes() : null));
			server.createContext("/app/", exchange -> {
				String name = exchange.getRequestURI().getPath().substring("/app/".length());
				File design = new File(designFolder, name);
				answer(exchange, name.endsWith(".tr") && !name.contains("/") && design.isFile()
						? Files.readAllBytes(design.toPath()) : null);
			});
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HttpServer server = start(new InetSocketAddress(args[0], Integer.parseInt(args[1])), new File(args[2]));
		System.out.println("Download stand-in on http://" + args[0] + ":" + server.getAddress().getPort() + "/app/");
	}

	/** 200 with the bytes, or 404 when there are none. */
	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			if (body != null) {
				os.write(body);
			}
		}
	}
}
