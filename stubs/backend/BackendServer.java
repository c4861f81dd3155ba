/*
 * Stand-in for the backend server that syrolin.api.client.SyrolinApiClient talks to (the app's
 * https://api.vendor.example/api). It answers, under /api/, the calls the app makes, as JSON
 * Response objects (ok, code, problem, problemDetails and the payload), from an in-memory store
 * that those calls fill. One store serves every server started in this JVM. Configs and games
 * have no add call of their own: app.terms is seeded here, more go in through putConfig/putGame.
 *
 *   java -cp <classes and gson> backend.BackendServer 127.0.0.1 8080   (plain HTTP)
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import syrolin.beans.Config;
import syrolin.beans.Game;
import syrolin.beans.PlaySession;
import syrolin.beans.Player;
import syrolin.rest.request.conf.RequestFindConfig;
import syrolin.rest.request.game.RequestFindGame;
import syrolin.rest.request.player.RequestAddFirebaseToken;
import syrolin.rest.request.player.RequestAddPlaySession;
import syrolin.rest.request.player.RequestAddPlayer;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestGetPlayerDataCalculated;
import syrolin.rest.request.player.RequestGetPlayerDetails;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import syrolin.rest.response.Response;
import syrolin.rest.response.Response.Issue;
import syrolin.rest.response.config.ResponseFindConfig;
import syrolin.rest.response.game.ResponseFindGame;
import syrolin.rest.response.player.ResponseAddPlaySession;
import syrolin.rest.response.player.ResponseAddPlayer;
import syrolin.rest.response.player.ResponseGetPlayerData;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated;
import syrolin.rest.response.player.ResponseGetPlayerDetails;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated.Score;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated.ScoresBasic;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated.TopVotes;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated.Vote;
import syrolin.rest.response.player.ResponseUpdatePlayerData;
import syrolin.utils.CodeGenerator;
import syrolin.utils.GsonUtils;

public class BackendServer {

	private static final Gson gson = GsonUtils.createGsonBuilder().create();
	private static final int TOP = 10;

	private static final Map<String, Player> playersByEmail = new HashMap<>();
	private static final Map<String, Player> playersById = new HashMap<>();
	private static final Map<String, Config> configs = new HashMap<>();
	private static final Map<String, Game> games = new HashMap<>();
	/** gameCode|dataSet -> owner (player id, or "" for the group's shared set) -> values */
	private static final Map<String, Map<String, Map<String, Object>>> data = new HashMap<>();
	private static final Map<String, RequestAddFirebaseToken> tokens = new HashMap<>();
	private static final List<PlaySession> playSessions = new ArrayList<>();

	static {
		putConfig("app.terms", "Terms of use: play fair, be kind, and accept that scores and game data are stored.");
	}

	public static synchronized void putConfig(String name, String value) {
		Config config = new Config();
		config.setName(name);
		config.setConfigValue(value);
		configs.put(name, config);
	}

	public static synchronized void putGame(String code, String name) {
		Game game = new Game();
		game.setCode(code);
		game.setName(name);
		games.put(code, game);
	}

	/** An HttpsServer when sslContextOrNull is given, else plain HTTP; the API is under /api/. */
	public static HttpServer start(InetSocketAddress address, SSLContext sslContextOrNull) {
		try {
			HttpServer server;
			if (sslContextOrNull != null) {
				HttpsServer https = HttpsServer.create(address, 0);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContextOrNull));
				server = https;
			} else {
				server = HttpServer.create(address, 0);
			}
			server.createContext("/api/", BackendServer::handle);
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		HttpServer server = start(new InetSocketAddress(args[0], Integer.parseInt(args[1])), null);
		System.out.println("Backend stand-in on http://" + args[0] + ":" + server.getAddress().getPort() + "/api");
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Response response;
		try {
			response = answer(path, body);
		} catch (RuntimeException e) {
			response = new Response(Issue.SERVER_ISSUE_INVALID_REQUEST);
			response.setProblemDetails(String.valueOf(e));
		}
		byte[] out = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private static synchronized Response answer(String path, String body) {
		switch (path) {
			case "player/details": {
				RequestGetPlayerDetails request = gson.fromJson(body, RequestGetPlayerDetails.class);
				ResponseGetPlayerDetails response = new ResponseGetPlayerDetails();
				response.setPlayer(request.getEmail() == null ? null : playersByEmail.get(request.getEmail()));
				return response;
			}
			case "player/check": {
				RequestGetPlayerDetails request = gson.fromJson(body, RequestGetPlayerDetails.class);
				Player player = request.getPlayerId() == null ? null : playersById.get(request.getPlayerId());
				ResponseGetPlayerDetails response = new ResponseGetPlayerDetails(player == null ? Issue.PLAYER_ACCOUNT_NOT_FOUND : null);
				response.setPlayer(player);
				return response;
			}
			case "player/add": {
				Player player = gson.fromJson(body, RequestAddPlayer.class).getPlayer();
				if (player == null || player.getEmail() == null || playersByEmail.containsKey(player.getEmail())) {
					return new ResponseAddPlayer(Issue.PLAYER_ACCOUNT_NOT_CREATED);
				}
				player.setPlayerId(CodeGenerator.generateCode(16));
				playersByEmail.put(player.getEmail(), player);
				playersById.put(player.getPlayerId(), player);
				ResponseAddPlayer response = new ResponseAddPlayer();
				response.setPlayer(player);
				return response;
			}
			case "player/addfirebasetoken": {
				RequestAddFirebaseToken request = gson.fromJson(body, RequestAddFirebaseToken.class);
				if (!playersById.containsKey(request.getPlayerId()) || request.getToken() == null) {
					return new Response(Issue.PLAYER_DEVICE_NOT_ADDED);
				}
				tokens.put(request.getPlayerId() + "|" + request.getAndroidId(), request);
				return new Response();
			}
			case "player/addplaysession": {
				PlaySession session = gson.fromJson(body, RequestAddPlaySession.class).getPlaySession();
				if (session == null || !playersById.containsKey(session.getPlayerId())) {
					return new ResponseAddPlaySession(Issue.PLAY_SESSION_NOT_ADDED);
				}
				playSessions.add(session);
				return new ResponseAddPlaySession();
			}
			case "config/find": {
				Config config = configs.get(gson.fromJson(body, RequestFindConfig.class).getName());
				ResponseFindConfig response = new ResponseFindConfig(config == null ? Issue.CONFIG_NOT_FOUND : null);
				response.setConfig(config);
				return response;
			}
			case "game/findbycode": {
				Game game = games.get(gson.fromJson(body, RequestFindGame.class).getSearchValue());
				ResponseFindGame response = new ResponseFindGame(game == null ? Issue.GAME_NOT_FOUND : null);
				response.setGame(game);
				return response;
			}
			case "player/setdata": {
				RequestUpdatePlayerData request = gson.fromJson(body, RequestUpdatePlayerData.class);
				if (!playersById.containsKey(request.getPlayerId())) {
					return new ResponseUpdatePlayerData(Issue.PLAYER_ACCOUNT_NOT_FOUND);
				}
				String owner = request.isGroup() ? "" : request.getPlayerId();
				data.computeIfAbsent(request.getGameCode() + "|" + request.getDataSet(), k -> new HashMap<>())
						.computeIfAbsent(owner, k -> new HashMap<>()).putAll(request.getValues());
				return new ResponseUpdatePlayerData();
			}
			case "player/getdata": {
				RequestGetPlayerData request = gson.fromJson(body, RequestGetPlayerData.class);
				Map<String, Object> values = data.getOrDefault(request.getGameCode() + "|" + request.getDataSet(), Map.of())
						.get(request.isGroup() ? "" : request.getPlayerId());
				ResponseGetPlayerData response = new ResponseGetPlayerData();
				response.setValues(values == null ? new HashMap<>() : new HashMap<>(values));
				return response;
			}
			case "player/getdatacalculated":
				return calculate(gson.fromJson(body, RequestGetPlayerDataCalculated.class));
			default: {
				Response response = new Response(Issue.SERVER_ISSUE_UNIMPLEMENTED);
				response.setProblemDetails(response.getProblemDetails() + " (" + path + ")");
				return response;
			}
		}
	}

	/** Computes over the players' own sets of the game and data set (not the group's shared one). */
	private static ResponseGetPlayerDataCalculated calculate(RequestGetPlayerDataCalculated request) {
		if (request.getFunction() == null || request.getField() == null) {
			return new ResponseGetPlayerDataCalculated(Issue.SERVER_ISSUE_INVALID_REQUEST);
		}
		Map<String, Map<String, Object>> owners = data.getOrDefault(request.getGameCode() + "|" + request.getDataSet(), Map.of());
		ResponseGetPlayerDataCalculated response = new ResponseGetPlayerDataCalculated();
		if (request.getFunction() == RequestGetPlayerDataCalculated.Function.ScoreBasic) {
			List<Score> scores = new ArrayList<>();
			Score mine = null;
			for (Map.Entry<String, Map<String, Object>> e : owners.entrySet()) {
				Object value = e.getValue().get(request.getField());
				if (e.getKey().isEmpty() || value == null) {
					continue;
				}
				Score score = new Score();
				Player player = playersById.get(e.getKey());
				score.player = player != null && player.getHandle() != null ? player.getHandle() : e.getKey();
				score.score = value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
				scores.add(score);
				if (e.getKey().equals(request.getPlayerId())) {
					mine = score;
				}
			}
			scores.sort((a, b) -> Double.compare(b.score, a.score));
			for (int i = 0; i < scores.size(); i++) {
				scores.get(i).placement = (long) i + 1;
			}
			ScoresBasic basic = new ScoresBasic();
			basic.topPlacements = scores.subList(0, Math.min(TOP, scores.size())).toArray(new Score[0]);
			if (mine != null) {
				// my placement with the one above and the one below
				int at = mine.placement.intValue() - 1;
				basic.myPosition = mine.placement;
				basic.myPlacements = scores.subList(Math.max(0, at - 1), Math.min(scores.size(), at + 2)).toArray(new Score[0]);
			}
			response.setScoresBasic(basic);
		} else {
			Map<String, Integer> counts = new LinkedHashMap<>();
			String myVote = null;
			int total = 0;
			for (Map.Entry<String, Map<String, Object>> e : owners.entrySet()) {
				Object value = e.getValue().get(request.getField());
				if (e.getKey().isEmpty() || value == null) {
					continue;
				}
				String vote = value instanceof Double && (Double) value % 1 == 0 ? String.valueOf(((Double) value).longValue()) : value.toString();
				counts.merge(vote, 1, Integer::sum);
				total++;
				if (e.getKey().equals(request.getPlayerId())) {
					myVote = vote;
				}
			}
			TopVotes top = new TopVotes();
			top.totalVotes = total;
			List<Vote> votes = new ArrayList<>();
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				Vote vote = new Vote();
				vote.vote = c.getKey();
				vote.number = c.getValue();
				votes.add(vote);
				if (c.getKey().equals(myVote)) {
					top.myvote = vote;
				}
			}
			votes.sort((a, b) -> b.number - a.number);
			top.votes = votes.toArray(new Vote[0]);
			response.setTopVotes(top);
		}
		return response;
	}
}
