/*
 * Stand-in for two plain-HTTP hosts the code names: the connectivity probe that
 * OnlinePersistenceManager asks (http://www.google.com, answered 200 at "/") and the vendor's
 * download host http://downloads.vendor.example, whose /app/<name>.tr answers that design file's
 * bytes from the first given folder that has it, or a design folder <name>/ (design.json, pages,
 * scripts, ...) zipped on the fly into the .tr form (404 for anything else). Tests bind it on
 * 127.0.0.1:80, which both names reach through stubs/hosts. The folder App_Launcher/ beside this
 * file is a minimal launcher design for the app's LAUNCHER_ENDPOINT (/app/App_Launcher.tr).
 *
 *   java -cp <classes> download.DownloadServer 127.0.0.1 8081 DESIGN_FOLDER...
 */
package download;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import torrerix.design.Project;

public class DownloadServer {

	public static HttpServer start(InetSocketAddress address, File... designFolders) {
		try {
			HttpServer server = HttpServer.create(address, 0);
			server.createContext("/", exchange -> answer(exchange,
					exchange.getRequestURI().getPath().equals("/") ? "online".getBytes() : null));
			server.createContext("/app/", exchange -> {
				String name = exchange.getRequestURI().getPath().substring("/app/".length());
				answer(exchange, name.endsWith(".tr") && !name.contains("/") ? design(name, designFolders) : null);
			});
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HttpServer server = start(new InetSocketAddress(args[0], Integer.parseInt(args[1])),
				Arrays.stream(args, 2, args.length).map(File::new).toArray(File[]::new));
		System.out.println("Download stand-in on http://" + args[0] + ":" + server.getAddress().getPort() + "/app/");
	}

	/** The design file, or the design folder zipped as Project writes a .tr; null when neither is there. */
	private static byte[] design(String name, File[] designFolders) throws IOException {
		for (File designFolder : designFolders) {
			File file = new File(designFolder, name);
			File folder = new File(designFolder, name.substring(0, name.length() - ".tr".length()));
			if (file.isFile()) {
				return Files.readAllBytes(file.toPath());
			} else if (new File(folder, "design.json").isFile()) {
				Project project = new Project(folder);
				project.load();
				File zip = File.createTempFile("design", ".tr");
				try {
					project.setProjectFile(zip);
					project.save();
					return Files.readAllBytes(zip.toPath());
				} finally {
					zip.delete();
				}
			}
		}
		return null;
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
