/*
 * Starts TorreRixServer on a free loopback port over a folder holding demo.tr and connects clients
 * through S URLs built by serverUrl. ControlerModelLocalTest also uses design, waitFor, Events and
 * Changes. design saves one Lua script as the whole project, and waitFor polls a condition for up
 * to 15 seconds. Events and Changes record connection events and model changes as strings in
 * thread-safe lists. The tests cover two clients sharing the model, ending a session with
 * sendCloseGame, and a hosted client moving to a server and reconnecting.
 */
package torrerix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.mina.core.service.IoAcceptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torrerix.design.Project;
import torrerix.design.ProjectScriptFile;
import torrerix.server.TorreRixServer;

/**
 * Clients joining the game server on 127.0.0.1 with an S URL.
 */
public class ControlerModelTest {

	/** Alice's client sets x once Bob has joined her; any client answers ping with pong. */
	static final String SCRIPT = "function ModelChanged(k, v)\n"
			+ "  if k == 'players' and v == 'a1,b1' and model.name == 'alice' then model.x = 42 end\n"
			+ "  if k == 'ping' then model.pong = v end\n"
			+ "end\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes the design as demo.tr in dir and returns its bytes. */
	static byte[] design(File dir) throws IOException {
		// Saved as demo.tr in the served folder, matching g=demo in serverUrl.
		File file = new File(dir, "demo.tr");
		Project project = new Project(file);
		project.setScriptFiles(new ArrayList<>(List.of(new ProjectScriptFile("main.lua", SCRIPT.getBytes(StandardCharsets.UTF_8)))));
		project.save();
		return Files.readAllBytes(file.toPath());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 15 seconds; each false check sleeps 20 ms, and overrunning fails with
		// "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static String serverUrl(IoAcceptor server) {
		// The port follows the host after a percent-encoded colon, as in the i parameter of the
		// other S URLs.
		return "http://game.example?n=Demo&p=S&i=127.0.0.1%3A" + ((InetSocketAddress) server.getLocalAddress()).getPort() + "&g=demo";
	}

	static class Events implements ConnectionListener {
		/**
		 * Callbacks may come from connection threads while the test reads, hence a copy-on-write
		 * list.
		 */
		final List<String> seen = new CopyOnWriteArrayList<>();

		public void connectionStarted() { seen.add("started"); }
		public void connectionOpened() { seen.add("opened"); }
		public void connectionReady() { seen.add("ready"); }
		public void connectionReconnecting() { seen.add("reconnecting"); }
		public void connectionReconnected() { seen.add("reconnected"); }
		public void connectionClose() { seen.add("close"); }

		int count(String event) {
			return Collections.frequency(seen, event);
		}
	}

	static class Changes implements ModelChangeListener {
		final List<String> seen = new CopyOnWriteArrayList<>();

		/**
		 * Each overload records key=new<old, so "y=hi<null" marks a first write of hi.
		 */
		public void modelChanged(String key, Boolean newValue, Boolean oldValue) { seen.add(key + "=" + newValue + "<" + oldValue); }
		public void modelChanged(String key, String newValue, String oldValue) { seen.add(key + "=" + newValue + "<" + oldValue); }
		public void modelChanged(String key, Double newValue, Double oldValue) { seen.add(key + "=" + newValue + "<" + oldValue); }
	}

	@Test
	public void clientsShareTheModelThroughTheServer() throws Exception {
		design(folder.getRoot());
		// Port 0 picks a free port, which serverUrl reads back from the acceptor.
		IoAcceptor server = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
		ControlerModel alice = new ControlerModel(serverUrl(server), "a1", "alice");
		ControlerModel bob = new ControlerModel(serverUrl(server), "b1", "bob");
		Events events = new Events();
		Changes changes = new Changes();
		try {
			alice.addConnectionListener(events);
			// The listener is added before connect so no change to y can be missed.
			alice.addModelChangeListener("y", changes);
			alice.connect();
			assertNotNull(alice.getLuaInterface());
			waitFor(() -> events.count("ready") == 1);
			assertNotNull(alice.getProject());
			// An S connection reports started, opened and ready, in that order.
			assertEquals(List.of("started", "opened", "ready"), events.seen);
			waitFor(() -> "demo.Lobby".equals(alice.getSessionId()));

			// Once Bob is in, Alice's script writes x: the server passes it on to Bob.
			bob.connect();
			// x reaches 42 only through alice's script and the server, since bob never writes it.
			waitFor(() -> bob.getModelDoubleData("x") == 42);
			assertEquals(alice.getKnownDesignMd5(), bob.getKnownDesignMd5());

			// A global write of Bob's reaches Alice's model, her Lua and her listener.
			bob.addGlobalKeys(new String[] { "y" });
			bob.updateModelData("y", "hi");
			waitFor(() -> changes.seen.contains("y=hi<null"));
			assertEquals("hi", alice.getModelStringData("y"));
		} finally {
			alice.close();
			// Closing twice means the final assertion of one close event also covers a repeated
			// close.
			alice.close();
			bob.close();
			server.dispose();
		}
		assertEquals(1, events.count("close"));
	}

	@Test
	public void closeGameEndsTheSessionOnTheServer() throws Exception {
		design(folder.getRoot());
		IoAcceptor server = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
		ControlerModel alice = new ControlerModel(serverUrl(server), "a1", "alice");
		Events events = new Events();
		try {
			alice.addConnectionListener(events);
			alice.connect();
			waitFor(() -> "demo.Lobby".equals(alice.getSessionId()));
			// As EndHostSession does: the server drops the session, and the client hears no lost connection.
			alice.sendCloseGame();
			waitFor(() -> server.getManagedSessionCount() == 0);
			// The 300 ms pause gives a late close event time to arrive before the check that none
			// came.
			Thread.sleep(300);
			assertEquals(0, events.count("close"));
		} finally {
			alice.close();
			server.dispose();
		}
	}

	@Test
	public void hostedDesignReconnectsToItsServer() throws Exception {
		byte[] bytes = design(folder.getRoot());
		ControlerModel host = ControlerModelLocalTest.hosted(bytes, "h1", "host");
		Events events = new Events();
		host.addConnectionListener(events);
		IoAcceptor server = TorreRixServer.start("127.0.0.1", 0, folder.getRoot());
		try {
			// As LaunchServer does: the device now hosts the design it runs.
			host.setLoadedUrl(serverUrl(server));
			host.addFlag("Reconnect(100)");
			// forceReconnect goes to the loaded URL, now the S URL of the local server.
			host.forceReconnect();
			waitFor(() -> events.count("reconnected") == 1);
			waitFor(() -> "demo.Lobby".equals(host.getSessionId()));
			assertEquals(ControlerModel.Protocol.S, host.getProtocol());
			assertTrue(host.isAmITheHost());
			// After the switch the embedded URL is the server's S URL, and the client stays host.
			assertEquals(serverUrl(server), host.getEmbeddedUrl());
			// The server took the cached design's md5 and sent no chunks (they carry designMd5).
			assertNull(host.getModelStringData("designMd5"));

			// With Reconnect(ms) a lost server is tried again rather than closed.
			server.dispose();
			// Two or more reconnecting events show that retries go on past the first failure.
			waitFor(() -> events.count("reconnecting") >= 2);
			assertEquals(0, events.count("close"));
		} finally {
			host.close();
			// Disposing again in finally also covers failures that happen before the first
			// dispose.
			server.dispose();
		}
	}
}
