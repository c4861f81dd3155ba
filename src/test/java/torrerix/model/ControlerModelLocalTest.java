package torrerix.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static torrerix.model.ControlerModelTest.waitFor;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import torrerix.server.GameDataSourceFiles;

/**
 * Game URLs, a design fetched over HTTP and run on the device, and the model store.
 */
public class ControlerModelLocalTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A client of an H URL whose design is served from 127.0.0.1, connected and ready. */
	static ControlerModel hosted(byte[] bytes, String playerId, String handle) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves the same bytes with their exact length on every request to /demo.tr.
		http.createContext("/demo.tr", exchange -> {
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		// p selects the protocol, u the design URL, g the game code and n the display name.
		ControlerModel model = new ControlerModel("http://launcher.example?p=H&u=http://127.0.0.1:" + http.getAddress().getPort()
				+ "/demo.tr&g=demo&n=Demo", playerId, handle);
		ControlerModelTest.Events events = new ControlerModelTest.Events();
		model.addConnectionListener(events);
		try {
			model.connect();
			waitFor(() -> events.count("ready") == 1);
		} finally {
			// The HTTP server stops in finally, once the design was fetched or the wait failed.
			http.stop(0);
		}
		return model;
	}

	@Test
	public void gameUrls() throws Exception {
		// i carries the host and port percent-encoded, and the "+" in n decodes to a space.
		ControlerModel s = new ControlerModel("http://game.example?n=My+Game&p=S&i=10.0.0.2%3A7000&g=chess", "p1", "ann");
		assertEquals(ControlerModel.Protocol.S, s.getProtocol());
		assertEquals("My Game", s.getGameName());
		assertEquals("chess", s.getGameId());
		// An S client is not the host, while the H client below is.
		assertFalse(s.isAmITheHost());

		// BuildConfig.LAUNCHER_ENDPOINT
		ControlerModel h = new ControlerModel("http://launcher.example?i=api.vendor.example&p=H&u=http://downloads.vendor.example/app/App_Launcher.tr&g=YOUR_GAME_ID&n=Example+Experience", "p1", "ann");
		assertEquals(ControlerModel.Protocol.H, h.getProtocol());
		assertEquals("http://downloads.vendor.example/app/App_Launcher.tr", h.getGameUrl());
		assertEquals("YOUR_GAME_ID", h.getGameCode());
		assertEquals("Example Experience", h.getGameName());
		assertTrue(h.isAmITheHost());

		// u is percent-decoded as a whole, and for WN the game id is taken from n.
		ControlerModel wn = new ControlerModel("http://game.example?p=WN&u=https%3A%2F%2Fweb.example%2Fplay%3Fa%3D1&n=Web", "p1", "ann");
		assertEquals("WN", wn.getProtocol().getProtocolName());
		assertEquals("https://web.example/play?a=1", wn.getGameUrl());
		assertEquals("Web", wn.getGameId());
		ControlerModelTest.Events events = new ControlerModelTest.Events();
		wn.addConnectionListener(events);
		wn.connect();
		// WN connect reports started and then ready with no opened event, and loads no project.
		assertEquals(List.of("started", "ready"), events.seen);
		assertNull(wn.getProject());
		wn.close();
	}

	@Test
	public void hostedDesignRunsWithoutServer() throws Exception {
		byte[] bytes = ControlerModelTest.design(folder.getRoot());
		ControlerModel model = hosted(bytes, "h1", "host");
		try {
			assertArrayEquals(bytes, model.getKnownDesign());
			assertEquals(GameDataSourceFiles.getMD5(bytes), model.getKnownDesignMd5());
			assertEquals("main.lua", model.getProject().getScriptFiles().get(0).getName());
			assertEquals(1.0d, model.getModelDoubleData("loaded"), 0);
			// The app writes ping, the client script answers with pong.
			model.updateModelData("ping", "p");
			waitFor(() -> "p".equals(model.getModelStringData("pong")));
		} finally {
			model.close();
		}
	}

	@Test
	public void templatesFlagsAndListeners() throws Exception {
		// This WN client is never connected, so only the local model store is used.
		ControlerModel model = new ControlerModel("http://game.example?p=WN&u=x&n=Web", "p1", "ann");
		ControlerModelTest.Changes changes = new ControlerModelTest.Changes();
		// The listener covers score alone, so the later ok write is not recorded.
		model.addModelChangeListener("score", changes);
		model.updateModelData("score", 7);
		model.updateModelData("score", 8);
		model.updateModelData("ok", true);
		// Numbers are stored as Double, so 7 arrives as 7.0, first replacing null and then
		// replaced by 8.
		assertEquals(Arrays.asList("score=7.0<null", "score=8.0<7.0"), changes.seen);
		// ${name} gives the handle ann, ${score:%.0f} formats 8.0 as 8, ${ok} gives true, and the
		// unknown ${none} becomes "...".
		assertEquals("ann has 8 (true) ...", model.replaceWithModelStrings("${name} has ${score:%.0f} (${ok}) ${none}"));
		// The keys are sorted before comparing, so the test does not depend on the order they are
		// found in.
		assertEquals(List.of("name", "score"), List.of(model.findModelStringKeys("${name}${score}")).stream().sorted().toList());
		assertEquals(Boolean.TRUE, model.getModelDataAsType("ok"));
		assertNull(model.getModelStringData("none"));
		// A missing key reads as null text, 0 as a number and false as a boolean.
		assertEquals(0d, model.getModelDoubleData("none"), 0);
		assertFalse(model.getModelBooleanData("none"));
	}
}
