/*
 * Runs the client against BackendServer on a free loopback port, and against a port with no
 * listener. setApiUrl is static, so each test sets the URL it needs before calling the client.
 */
package syrolin.api.client;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import syrolin.rest.request.conf.RequestFindConfig;
import syrolin.rest.request.game.RequestFindGame;
import syrolin.rest.response.Response;
import syrolin.rest.response.config.ResponseFindConfig;
import syrolin.rest.response.game.ResponseFindGame;

/** The error path: a non-OK answer is handed back as such; an unreachable server throws. */
public class SyrolinApiClientErrorTest {
	final SyrolinApiClient client = new SyrolinApiClient();

	@Test(timeout = 20000)
	public void nonOkAnswer() throws Exception {
		HttpServer server = BackendServer.start(new InetSocketAddress("127.0.0.1", 0), null);
		try {
			SyrolinApiClient.setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
			RequestFindConfig config = new RequestFindConfig();
			config.setName("no.such.config");
			ResponseFindConfig answer = client.findConfig(config);
			assertFalse(answer.isOk());
			// The code comes from CONFIG_NOT_FOUND and the problem is REQUEST_FAILED, with no
			// config attached.
			assertEquals(Response.Issue.CONFIG_NOT_FOUND.getCode(), answer.getCode());
			assertEquals(Response.Problem.REQUEST_FAILED, answer.getProblem());
			assertNull(answer.getConfig());

			RequestFindGame game = new RequestFindGame();
			game.setSearchValue("NO-GAME");
			ResponseFindGame noGame = client.findGameByCode(game);
			assertFalse(noGame.isOk());
			// the text said "could be found"
			assertEquals("The game with the specified details could not be found.", noGame.getProblemDetails());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test(timeout = 20000)
	public void unreachableServerThrows() throws Exception {
		int port;
		// Binds a free port and closes it at once, so the URL points at a port with nothing
		// listening.
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = socket.getLocalPort();
		}
		SyrolinApiClient.setApiUrl("http://127.0.0.1:" + port + "/api");
		try {
			client.findConfig(new RequestFindConfig());
			// findConfig must throw IOException rather than return a response.
			fail("no server, no answer");
		} catch (IOException expected) {
		}
	}
}
