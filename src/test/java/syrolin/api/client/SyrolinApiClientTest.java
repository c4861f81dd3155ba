/*
 * One scenario walks the client through a backend started once for the class. It looks up and adds
 * players, reads a config, finds a game, writes player data and reads it back, then runs both
 * calculated functions. The static server and API URL are set in @BeforeClass and stopped in
 * @AfterClass, so every test shares one backend and whatever it has stored.
 */
package syrolin.api.client;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;
import syrolin.beans.Player;
import syrolin.rest.request.conf.RequestFindConfig;
import syrolin.rest.request.game.RequestFindGame;
import syrolin.rest.request.player.RequestAddPlayer;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestGetPlayerDataCalculated;
import syrolin.rest.request.player.RequestGetPlayerDetails;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated.ScoresBasic;
import syrolin.rest.response.player.ResponseGetPlayerDetails;

/** The client's calls against the backend stand-in. */
public class SyrolinApiClientTest {
	static HttpServer server;
	final SyrolinApiClient client = new SyrolinApiClient();

	@BeforeClass
	public static void start() {
		// Port 0 picks a free port, and getAddress then supplies the real one for the URL.
		server = BackendServer.start(new InetSocketAddress("127.0.0.1", 0), null);
		SyrolinApiClient.setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test(timeout = 20000)
	public void playerConfigGameDataAndLeaderboard() throws Exception {
		// An unknown email still gives an OK response, just with a null player.
		ResponseGetPlayerDetails unknown = client.getPlayerDetails(details("ann@client.example"));
		assertTrue(unknown.isOk());
		assertNull(unknown.getPlayer());

		// add returns the id the backend assigned, which keys all later data calls.
		String ann = add("ann@client.example", "Ann"), bob = add("bob@client.example", "Bob");
		Player known = client.getPlayerDetails(details("ann@client.example")).getPlayer();
		assertEquals(ann, known.getPlayerId());
		assertEquals("Ann", known.getHandle());

		RequestFindConfig config = new RequestFindConfig();
		config.setName("app.terms");
		// app.terms must already exist on the backend with text starting "Terms".
		assertTrue(client.findConfig(config).getConfig().getConfigValue().startsWith("Terms"));
		// putGame stores CLT1 directly on the backend so the lookup has something to find.
		BackendServer.putGame("CLT1", "Client game");
		RequestFindGame game = new RequestFindGame();
		game.setSearchValue("CLT1");
		assertEquals("Client game", client.findGameByCode(game).getGame().getName());

		// Ann scores 12.5 and Bob 40, and both choose red.
		assertTrue(client.updatePlayerData(data(ann, 12.5, "red")).isOk());
		assertTrue(client.updatePlayerData(data(bob, 40, "red")).isOk());
		RequestGetPlayerData read = new RequestGetPlayerData();
		read.setPlayerId(ann);
		read.setGameCode("CLT1");
		read.setDataSet("scores");
		assertEquals(12.5, client.getPlayerData(read).getValues().get("points"));

		RequestGetPlayerDataCalculated calc = new RequestGetPlayerDataCalculated();
		calc.setPlayerId(ann);
		calc.setGameCode("CLT1");
		calc.setDataSet("scores");
		calc.setField("points");
		calc.setFunction(RequestGetPlayerDataCalculated.Function.ScoreBasic);
		// ScoreBasic ranks by points: Bob's 40 tops the board and Ann's 12.5 puts her second.
		ScoresBasic board = client.getPlayerDataCalculated(calc).getScoresBasic();
		assertEquals("Bob", board.topPlacements[0].player);
		assertEquals(40.0, board.topPlacements[0].score, 0);
		assertEquals(2, board.myPosition);
		calc.setField("colour");
		calc.setFunction(RequestGetPlayerDataCalculated.Function.VotesBasic);
		// VotesBasic over colour counts the votes for Ann's choice: both chose red, so the number
		// is 2.
		assertEquals(Integer.valueOf(2), client.getPlayerDataCalculated(calc).getTopVotes().myvote.number);
	}

	static RequestGetPlayerDetails details(String email) {
		RequestGetPlayerDetails request = new RequestGetPlayerDetails();
		request.setEmail(email);
		return request;
	}

	String add(String email, String handle) throws Exception {
		Player player = new Player();
		player.setEmail(email);
		player.setHandle(handle);
		RequestAddPlayer request = new RequestAddPlayer();
		request.setPlayer(player);
		return client.addPlayer(request).getPlayer().getPlayerId();
	}

	/**
	 * Every data write targets game CLT1 and data set scores, the same pair the reads use.
	 */
	static RequestUpdatePlayerData data(String playerId, double points, String colour) {
		RequestUpdatePlayerData request = new RequestUpdatePlayerData();
		request.setPlayerId(playerId);
		request.setGameCode("CLT1");
		request.setDataSet("scores");
		request.getValues().put("points", points);
		request.getValues().put("colour", colour);
		return request;
	}
}
