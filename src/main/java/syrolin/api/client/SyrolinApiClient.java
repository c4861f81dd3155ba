/*
 * Sends typed requests to a remote JSON-over-HTTP backend and turns the replies into typed
 * response objects. Each public endpoint method pairs a path under the configured base URL with
 * the caller's request object and a response class, then hands all three to executeOnce.
 * executeOnce stamps an optional request GUID, serializes the request with Gson, POSTs it, reads
 * the whole reply and deserializes it. The base URL, GUID prefix, Gson instance and a JVM-wide
 * cookie manager are static, so every instance shares them, and setApiUrl or guidPrefix must be
 * set before the calls they should affect.
 */
package syrolin.api.client;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import syrolin.rest.request.Request;
import syrolin.rest.request.RequestRepeatable;
import syrolin.rest.request.arcade.RequestAddArcade;
import syrolin.rest.request.arcade.RequestAddArcadeGame;
import syrolin.rest.request.arcade.RequestFindArcadeGames;
import syrolin.rest.request.arcade.RequestFindCompanyArcades;
import syrolin.rest.request.arcade.RequestGetArcadeGameDetails;
import syrolin.rest.request.arcade.RequestSearchArcadeGames;
import syrolin.rest.request.arcade.RequestUpdateArcade;
import syrolin.rest.request.authentication.RequestGetOAuthProperties;
import syrolin.rest.request.authentication.RequestGoogleLogin;
import syrolin.rest.request.authentication.RequestLogin;
import syrolin.rest.request.authentication.RequestPasswordRecovery;
import syrolin.rest.request.campaign.RequestAddCampaign;
import syrolin.rest.request.campaign.RequestAddCampaignProduct;
import syrolin.rest.request.campaign.RequestUpdateCampaign;
import syrolin.rest.request.campaign.RequestUpdateCampaignProduct;
import syrolin.rest.request.company.RequestAddCompany;
import syrolin.rest.request.company.RequestGetCompanies;
import syrolin.rest.request.company.RequestUpdateCompany;
import syrolin.rest.request.conf.RequestFindConfig;
import syrolin.rest.request.game.RequestAddFeaturedGame;
import syrolin.rest.request.game.RequestAddGame;
import syrolin.rest.request.game.RequestAddRecommendedGame;
import syrolin.rest.request.game.RequestDeleteGame;
import syrolin.rest.request.game.RequestFindGame;
import syrolin.rest.request.game.RequestGetFeaturedGames;
import syrolin.rest.request.game.RequestGetGames;
import syrolin.rest.request.game.RequestGetRecommendedGames;
import syrolin.rest.request.game.RequestSearchGames;
import syrolin.rest.request.game.RequestUpdateGame;
import syrolin.rest.request.language.RequestGetLanguagePack;
import syrolin.rest.request.messaging.RequestSendPushNotification;
import syrolin.rest.request.player.RequestAddFirebaseToken;
import syrolin.rest.request.player.RequestAddPlaySession;
import syrolin.rest.request.player.RequestAddPlayer;
import syrolin.rest.request.player.RequestAddPlayerDevice;
import syrolin.rest.request.player.RequestAddPlayerReds;
import syrolin.rest.request.player.RequestFindPlayerDevice;
import syrolin.rest.request.player.RequestFindPlayerDevices;
import syrolin.rest.request.player.RequestFindPlayerReds;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestGetPlayerDataCalculated;
import syrolin.rest.request.player.RequestGetPlayerDetails;
import syrolin.rest.request.player.RequestGetPlayers;
import syrolin.rest.request.player.RequestGetRedsTransactionHistory;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import syrolin.rest.request.player.RequestUpdatePlayerDevice;
import syrolin.rest.request.player.RequestUpdatePlayerReds;
import syrolin.rest.request.product.RequestAddProduct;
import syrolin.rest.request.product.RequestFindProductByCode;
import syrolin.rest.request.product.RequestFindProductsByCompany;
import syrolin.rest.request.product.RequestFindProductsByGame;
import syrolin.rest.request.product.RequestFindProductsByPlayer;
import syrolin.rest.request.product.RequestFindProductsByStatus;
import syrolin.rest.request.product.RequestFindProductsByStatusAndCompany;
import syrolin.rest.request.product.RequestFindProductsByStatusAndGame;
import syrolin.rest.request.product.RequestFindProductsByStatusAndPlayer;
import syrolin.rest.request.product.RequestGetProducts;
import syrolin.rest.request.product.RequestRedeemProduct;
import syrolin.rest.request.product.RequestUpdateProduct;
import syrolin.rest.request.redsproduct.RequestAddRedsProduct;
import syrolin.rest.request.redsproduct.RequestFindRedsProductBySku;
import syrolin.rest.request.redsproduct.RequestFindRedsProductByStatus;
import syrolin.rest.request.redsproduct.RequestFindRedsProductByStatusAndType;
import syrolin.rest.request.redsproduct.RequestFindRedsProductByType;
import syrolin.rest.request.redsproduct.RequestFindRedsProductPaymentGateways;
import syrolin.rest.request.redsproduct.RequestGetRedsProducts;
import syrolin.rest.request.redsproduct.RequestUpdateRedsProduct;
import syrolin.rest.request.redspurchase.RequestAddRedsPurchase;
import syrolin.rest.request.reward.RequestFindPlayerReward;
import syrolin.rest.request.reward.RequestFindPlayerRewards;
import syrolin.rest.request.reward.RequestReceiveLoot;
import syrolin.rest.request.reward.RequestRetrieveLoot;
import syrolin.rest.request.systemuser.RequestAddSystemUser;
import syrolin.rest.request.systemuser.RequestGetSystemUsers;
import syrolin.rest.request.systemuser.RequestGetUserDetails;
import syrolin.rest.request.systemuser.RequestUpdateSystemUser;
import syrolin.rest.response.Response;
import syrolin.rest.response.arcade.ResponseAddArcade;
import syrolin.rest.response.arcade.ResponseAddArcadeGame;
import syrolin.rest.response.arcade.ResponseFindArcadeGames;
import syrolin.rest.response.arcade.ResponseFindCompanyArcades;
import syrolin.rest.response.arcade.ResponseGetArcadeGameDetails;
import syrolin.rest.response.arcade.ResponseSearchArcadeGames;
import syrolin.rest.response.arcade.ResponseUpdateArcade;
import syrolin.rest.response.authentication.ResponseGetOAuthProperties;
import syrolin.rest.response.authentication.ResponseLogin;
import syrolin.rest.response.campaign.ResponseAddCampaign;
import syrolin.rest.response.campaign.ResponseAddCampaignProduct;
import syrolin.rest.response.company.ResponseAddCompany;
import syrolin.rest.response.company.ResponseGetCompanies;
import syrolin.rest.response.company.ResponseUpdateCompany;
import syrolin.rest.response.config.ResponseFindConfig;
import syrolin.rest.response.game.ResponseAddFeaturedGame;
import syrolin.rest.response.game.ResponseAddGame;
import syrolin.rest.response.game.ResponseAddRecommendedGame;
import syrolin.rest.response.game.ResponseFindGame;
import syrolin.rest.response.game.ResponseGetFeaturedGames;
import syrolin.rest.response.game.ResponseGetGames;
import syrolin.rest.response.game.ResponseGetRecommendedGames;
import syrolin.rest.response.game.ResponseSearchGames;
import syrolin.rest.response.game.ResponseUpdateGame;
import syrolin.rest.response.language.ResponseGetLanguagePack;
import syrolin.rest.response.messaging.ResponseSendPushNotification;
import syrolin.rest.response.player.ResponseAddPlaySession;
import syrolin.rest.response.player.ResponseAddPlayer;
import syrolin.rest.response.player.ResponseAddPlayerDevice;
import syrolin.rest.response.player.ResponseAddPlayerReds;
import syrolin.rest.response.player.ResponseFindPlayerDevice;
import syrolin.rest.response.player.ResponseFindPlayerDevices;
import syrolin.rest.response.player.ResponseFindPlayerReds;
import syrolin.rest.response.player.ResponseGetPlayerData;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated;
import syrolin.rest.response.player.ResponseGetPlayerDetails;
import syrolin.rest.response.player.ResponseGetPlayers;
import syrolin.rest.response.player.ResponseGetRedsTransactionHistory;
import syrolin.rest.response.player.ResponseUpdatePlayerData;
import syrolin.rest.response.product.ResponseAddProduct;
import syrolin.rest.response.product.ResponseFindProduct;
import syrolin.rest.response.product.ResponseFindProducts;
import syrolin.rest.response.product.ResponseRedeemProduct;
import syrolin.rest.response.product.ResponseUpdateProduct;
import syrolin.rest.response.redsproduct.ResponseAddRedsProduct;
import syrolin.rest.response.redsproduct.ResponseFindRedsProductBySku;
import syrolin.rest.response.redsproduct.ResponseFindRedsProductPaymentGateways;
import syrolin.rest.response.redsproduct.ResponseGetRedsProducts;
import syrolin.rest.response.redspurchase.ResponseAddRedsPurchase;
import syrolin.rest.response.reward.ResponseFindPlayerReward;
import syrolin.rest.response.reward.ResponseFindPlayerRewards;
import syrolin.rest.response.reward.ResponseReceiveLoot;
import syrolin.rest.response.reward.ResponseRetrieveLoot;
import syrolin.rest.response.systemuser.ResponseAddSystemUser;
import syrolin.rest.response.systemuser.ResponseGetSystemUsers;
import syrolin.rest.response.systemuser.ResponseGetUserDetails;
import syrolin.rest.response.systemuser.ResponseUpdateSystemUser;
import syrolin.utils.GsonUtils;

/**
 * Holds no per-instance state: every endpoint method delegates to the static executeOnce, so any
 * number of instances behave identically and share the same base URL, cookies and GUID prefix.
 */
public class SyrolinApiClient {
	/**
	 * Receives one SEVERE entry for each deserialized response whose isOk is false; nothing else
	 * in this class is logged.
	 */
	private final static Logger log = Logger.getLogger(SyrolinApiClient.class.getName());
	
	/**
	 * Base address that every endpoint path is appended to, with a slash in between. It is static,
	 * so a change applies to all instances and all later calls. Set it without a trailing slash,
	 * otherwise the built URLs contain a doubled slash.
	 */
	private static String apiUrl = "http://dev.backend.example/api";
	
	/**
	 * Replaces the shared base URL for every later request from any instance; executeOnce reads
	 * the field only while building each connection, so a request already opened keeps its old
	 * URL.
	 */
	public static void setApiUrl(String apiUrl) {
		SyrolinApiClient.apiUrl = apiUrl;
	}
	
	/**
	 * One in-memory cookie store for the whole process; with the default policy of
	 * java.net.CookieManager it accepts cookies only from the server that set them.
	 */
	static CookieManager cookieManager = new CookieManager();
	static {
	    // Installing the manager as the JVM default makes HttpURLConnection record cookies from
	    // each reply and send them back on later requests to the same server, so state the server
	    // keeps in a cookie carries across calls. This runs once, when the class is first
	    // initialised, and also affects every other HttpURLConnection user in the same JVM.
	    CookieHandler.setDefault(cookieManager);
	}
	
	/**
	 * Built once and reused for every request and response, so all endpoints share whatever
	 * serialization settings GsonUtils configures; a Gson instance may be used from several
	 * threads at once.
	 */
	final static Gson gson = GsonUtils.createGsonBuilder().create();
	
	/**
	 * When null, requests keep whatever GUID they already carry; when set, executeOnce overwrites
	 * the GUID of each RequestRepeatable request just before sending it. As a public static field,
	 * any caller can change it for all instances.
	 */
	public static String guidPrefix = null;
	
	/**
	 * Performs one blocking POST round trip: the request is serialized to JSON, written to apiUrl
	 * plus a slash plus the given path, and the full reply body is parsed into responseClass.
	 * Network problems and error HTTP statuses surface as IOException, because
	 * HttpURLConnection.getInputStream throws for status codes of 400 and above. Bodies that parse
	 * into a response with isOk false are logged and still returned, never thrown. Every public
	 * endpoint method in this class goes through here.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Response> T executeOnce(String url, Request requestObj, Class<T> responseClass) throws IOException {
		// A fresh GUID is built on every call, even for a reused request object, so sending the
		// same object twice gives it two different GUIDs. With a prefix of "svc" and a nanoTime of
		// 123456789 the GUID becomes "svc_123456789". Requests that are not RequestRepeatable are
		// sent untouched.
		if(guidPrefix!=null && requestObj instanceof RequestRepeatable) {
			((RequestRepeatable)requestObj).setRequestGuid(guidPrefix + "_" + System.nanoTime());
		}
		
		// The path is joined with a literal slash, so "player/add" with a base ending in "/api"
		// becomes ".../api/player/add"; openConnection only prepares the connection and does not
		// contact the server yet.
		HttpURLConnection con = (HttpURLConnection) new URL(apiUrl + "/" + url).openConnection();
		// Declares the body as UTF-8 JSON, matching the encoding the writer below uses.
		con.setRequestProperty("Content-type", "application/json; charset=UTF-8");
		// Every endpoint uses POST, including those that only read data, because all parameters
		// travel in the JSON body.
		con.setRequestMethod("POST");
		// Output must be enabled before getOutputStream is called, or that call throws; input is
		// enabled so the reply can be read.
		con.setDoOutput(true);
		con.setDoInput(true);
		// Bypasses any response cache and forbids interactive prompts, so each call reaches the
		// server and never waits on a user.
		con.setUseCaches(false);
		con.setAllowUserInteraction(false);
		
		// Calling getOutputStream opens the connection; the writer encodes the JSON as UTF-8 to
		// match the Content-type header.
		Writer writer = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
		// Gson serializes the runtime class of the request, so fields of the concrete request
		// subclass, including a GUID set above, are part of the body.
		writer.write(gson.toJson(requestObj));
		
		// Flushing pushes the bytes still buffered in the writer's encoder into the connection
		// before the reply is requested; without it the body could arrive truncated or empty.
		writer.flush();
		
		// getInputStream completes the request and waits for the status and body; for 4xx and 5xx
		// statuses it throws instead, and that IOException propagates to the caller.
		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		
		// Lines are appended without their terminators, which keeps the JSON valid because line
		// breaks between JSON tokens carry no meaning.
		StringBuffer sb = new StringBuffer();
		String s;
		while((s = br.readLine())!=null) {
			sb.append(s);
		}
		// The reader, writer and connection are released only after the whole body has been read
		// into the buffer.
		br.close();
		writer.close();
		con.disconnect();
		
		// The concatenated body is parsed straight into the caller's response type, so the JSON
		// field names must match that class.
		T responseObj = gson.fromJson(sb.toString(), responseClass);
		
		// A response the server marks as not ok is logged with its concrete class name and problem
		// details, then returned like any other, so callers decide how to react by checking isOk.
		if(!responseObj.isOk()) {
			log.log(Level.SEVERE, "Arcade Platform " + responseObj.getClass().getName() + " " + responseObj.getProblemDetails());
		}
		
		return responseObj;
	}
	
	/**
	 * CONFIG
	 */
	
	public ResponseFindConfig findConfig(RequestFindConfig requestObj) throws IOException {
		// Every endpoint method follows this shape: a fixed path relative to the base URL, the
		// caller's request object, and the class the reply is parsed into; any IOException from
		// executeOnce passes straight through.
		return executeOnce("config/find", requestObj, ResponseFindConfig.class);
	}
	
	/**
	 * AUTHENTICATION
	 */
	
	public ResponseLogin authenticationLogin(RequestLogin requestObj) throws IOException {
		// Any cookie the server sets in this reply is kept by the shared cookie manager and sent
		// with the later calls to the same server.
		return executeOnce("auth/login", requestObj, ResponseLogin.class);
	}
	
	/**
	 * Posts to a different path from authenticationLogin but parses the reply into the same
	 * ResponseLogin type, so callers can handle both logins alike.
	 */
	public ResponseLogin authenticateGoogleLogin(RequestGoogleLogin requestObj) throws IOException {
		return executeOnce("auth/google", requestObj, ResponseLogin.class);
	}
	
	/**
	 * Parsed only as the base Response, so the caller learns just whether the server reports
	 * success and any problem details.
	 */
	public Response passwordRecovery(RequestPasswordRecovery requestObj) throws IOException {
		return executeOnce("auth/passwordrecovery", requestObj, Response.class);
	}
	
	public ResponseGetOAuthProperties getOAuthProperties(RequestGetOAuthProperties requestObj) throws IOException {
		return executeOnce("auth/getoauthproperties", requestObj, ResponseGetOAuthProperties.class);
	}
	
	/**
	 * LANGUAGE
	 */
	
	public ResponseGetLanguagePack getLanguagePack(RequestGetLanguagePack requestObj) throws IOException {
		return executeOnce("lang/pack", requestObj, ResponseGetLanguagePack.class);
	}
	
	/**
	 * SYSTEM USER
	 */
	
	public ResponseAddSystemUser addSystemUser(RequestAddSystemUser requestObj) throws IOException {
		// System-user calls all post under the user/ prefix, and each has its own response type.
		return executeOnce("user/add", requestObj, ResponseAddSystemUser.class);
	}
	
	public ResponseGetSystemUsers getSystemUsers(RequestGetSystemUsers requestObj) throws IOException {
		return executeOnce("user/list", requestObj, ResponseGetSystemUsers.class);
	}
	
	public ResponseGetUserDetails getSystemUserDetails(RequestGetUserDetails requestObj) throws IOException {
		return executeOnce("user/details", requestObj, ResponseGetUserDetails.class);
	}
	
	public ResponseUpdateSystemUser updateSystemUser(RequestUpdateSystemUser requestObj) throws IOException {
		return executeOnce("user/update", requestObj, ResponseUpdateSystemUser.class);
	}
	
	/**
	 * PLAYER
	 */
	
	public ResponseAddPlayer addPlayer(RequestAddPlayer requestObj) throws IOException {
		return executeOnce("player/add", requestObj, ResponseAddPlayer.class);
	}
	
	public Response addFirebaseToken(RequestAddFirebaseToken requestObj) throws IOException {
		// Like the other calls that return the base Response, the reply carries nothing beyond the
		// ok flag and problem details.
		return executeOnce("player/addfirebasetoken", requestObj, Response.class);
	}
	
	public ResponseAddPlaySession addPlaySession(RequestAddPlaySession requestObj) throws IOException {
		return executeOnce("player/addplaysession", requestObj, ResponseAddPlaySession.class);
	}
	
	public ResponseGetPlayers getPlayers(RequestGetPlayers requestObj) throws IOException {
		return executeOnce("player/list", requestObj, ResponseGetPlayers.class);
	}
	
	public ResponseGetPlayerDetails getPlayerDetails(RequestGetPlayerDetails requestObj) throws IOException {
		return executeOnce("player/details", requestObj, ResponseGetPlayerDetails.class);
	}
	
	public ResponseGetPlayerDetails checkPlayer(RequestGetPlayerDetails requestObj) throws IOException {
		// getPlayerDetails and checkPlayer send the same request type and parse the same response
		// type; only the path, player/details versus player/check, differs.
		return executeOnce("player/check", requestObj, ResponseGetPlayerDetails.class);
	}
	
	public ResponseAddPlayerDevice addPlayerDevice(RequestAddPlayerDevice requestObj) throws IOException {
		return executeOnce("player/adddevice", requestObj, ResponseAddPlayerDevice.class);
	}
	
	public Response updatePlayerDevice(RequestUpdatePlayerDevice requestObj) throws IOException {
		return executeOnce("player/updatedevice", requestObj, Response.class);
	}
	
	public ResponseFindPlayerDevices findPlayerDevices(RequestFindPlayerDevices requestObj) throws IOException {
		return executeOnce("player/finddevices", requestObj, ResponseFindPlayerDevices.class);
	}
	
	public ResponseFindPlayerDevice findPlayerDevice(RequestFindPlayerDevice requestObj) throws IOException {
		// findPlayerDevices and findPlayerDevice differ in path and in their request and response
		// types, so a single-device lookup cannot reuse the list request.
		return executeOnce("player/finddevice", requestObj, ResponseFindPlayerDevice.class);
	}
	
	public ResponseFindPlayerRewards findPlayerRewards(RequestFindPlayerRewards requestObj) throws IOException {
		// Reward lookups and the loot calls post under the player/ path even though their request
		// and response classes come from the reward package.
		return executeOnce("player/findrewards", requestObj, ResponseFindPlayerRewards.class);
	}
	
	public ResponseFindPlayerReward findPlayerReward(RequestFindPlayerReward requestObj) throws IOException {
		return executeOnce("player/findreward", requestObj, ResponseFindPlayerReward.class);
	}
	
	public ResponseReceiveLoot receiveLoot(RequestReceiveLoot requestObj) throws IOException {
		return executeOnce("player/receiveloot", requestObj, ResponseReceiveLoot.class);
	}
	
	public ResponseRetrieveLoot retrieveLoot(RequestRetrieveLoot requestObj) throws IOException {
		return executeOnce("player/retrieveloot", requestObj, ResponseRetrieveLoot.class);
	}
	
	public ResponseGetPlayerData getPlayerData(RequestGetPlayerData requestObj) throws IOException {
		return executeOnce("player/getdata", requestObj, ResponseGetPlayerData.class);
	}
	
	public ResponseGetPlayerDataCalculated getPlayerDataCalculated(RequestGetPlayerDataCalculated requestObj) throws IOException {
		return executeOnce("player/getdatacalculated", requestObj, ResponseGetPlayerDataCalculated.class);
	}
	
	public ResponseUpdatePlayerData updatePlayerData(RequestUpdatePlayerData requestObj) throws IOException {
		// The method name says update, but the path posted to is player/setdata.
		return executeOnce("player/setdata", requestObj, ResponseUpdatePlayerData.class);
	}
	
	public ResponseAddPlayerReds addPlayerReds(RequestAddPlayerReds requestObj) throws IOException {
		return executeOnce("player/addreds", requestObj, ResponseAddPlayerReds.class);
	}
	
	public ResponseFindPlayerReds findPlayerReds(RequestFindPlayerReds requestObj) throws IOException {
		return executeOnce("player/findreds", requestObj, ResponseFindPlayerReds.class);
	}
	
	public Response updatePlayerReds(RequestUpdatePlayerReds requestObj) throws IOException {
		// Adding and finding reds return their own response types, while updating returns only the
		// base Response.
		return executeOnce("player/updatereds", requestObj, Response.class);
	}
	
	public ResponseGetRedsTransactionHistory retrievePlayerRedsTransactionHistory(RequestGetRedsTransactionHistory requestObj) throws IOException {
		// The path is player/redstransactionhistory; the method name uses retrieve while the
		// request and response types use Get.
		return executeOnce("player/redstransactionhistory", requestObj, ResponseGetRedsTransactionHistory.class);
	}
	
	/**
	 * GAME
	 */
	
	public ResponseAddGame addGame(RequestAddGame requestObj) throws IOException {
		return executeOnce("game/add", requestObj, ResponseAddGame.class);
	}
	
	public ResponseUpdateGame updateGame(RequestUpdateGame requestObj) throws IOException {
		return executeOnce("game/update", requestObj, ResponseUpdateGame.class);
	}
	
	public Response deleteGame(RequestDeleteGame requestObj) throws IOException {
		// Deletion returns only the base Response, so success or failure is all the caller gets
		// back.
		return executeOnce("game/delete", requestObj, Response.class);
	}
	
	public ResponseGetGames getGames(RequestGetGames requestObj) throws IOException {
		return executeOnce("game/list", requestObj, ResponseGetGames.class);
	}
	
	public ResponseGetGames getActiveGames(RequestGetGames requestObj) throws IOException {
		// getGames and getActiveGames share request and response types; only the path, game/list
		// or game/listactive, differs.
		return executeOnce("game/listactive", requestObj, ResponseGetGames.class);
	}
	
	public ResponseFindGame findGameByName(RequestFindGame requestObj) throws IOException {
		return executeOnce("game/findbyname", requestObj, ResponseFindGame.class);
	}
	
	public ResponseFindGame findGameByCode(RequestFindGame requestObj) throws IOException {
		// The same RequestFindGame type serves both lookups; the path alone, findbyname or
		// findbycode, selects how the server searches.
		return executeOnce("game/findbycode", requestObj, ResponseFindGame.class);
	}
	
	public ResponseSearchGames searchGames(RequestSearchGames requestObj) throws IOException {
		return executeOnce("game/search", requestObj, ResponseSearchGames.class);
	}
	
	public ResponseGetRecommendedGames getRecommendedGames(RequestGetRecommendedGames requestObj) throws IOException {
		return executeOnce("game/recommended", requestObj, ResponseGetRecommendedGames.class);
	}
	
	public ResponseAddRecommendedGame addRecommendedGame(RequestAddRecommendedGame requestObj) throws IOException {
		return executeOnce("game/addrecommended", requestObj, ResponseAddRecommendedGame.class);
	}
	
	public ResponseGetFeaturedGames getFeaturedGames(RequestGetFeaturedGames requestObj) throws IOException {
		return executeOnce("game/featured", requestObj, ResponseGetFeaturedGames.class);
	}
	
	public ResponseAddFeaturedGame addFeaturedGame(RequestAddFeaturedGame requestObj) throws IOException {
		return executeOnce("game/addfeatured", requestObj, ResponseAddFeaturedGame.class);
	}
	
	/**
	 * ARCADE
	 */
	
	public ResponseAddArcade addArcade(RequestAddArcade requestObj) throws IOException {
		return executeOnce("arcade/add", requestObj, ResponseAddArcade.class);
	}
	
	public ResponseUpdateArcade updateArcade(RequestUpdateArcade requestObj) throws IOException {
		return executeOnce("arcade/update", requestObj, ResponseUpdateArcade.class);
	}
	
	public ResponseFindCompanyArcades findCompanyArcades(RequestFindCompanyArcades requestObj) throws IOException {
		return executeOnce("arcade/findbycompany", requestObj, ResponseFindCompanyArcades.class);
	}
	
	public ResponseAddArcadeGame addArcadeGame(RequestAddArcadeGame requestObj) throws IOException {
		return executeOnce("arcade/addgame", requestObj, ResponseAddArcadeGame.class);
	}
	
	public ResponseGetArcadeGameDetails getArcadeGameDetails(RequestGetArcadeGameDetails requestObj) throws IOException {
		return executeOnce("arcade/gamedetails", requestObj, ResponseGetArcadeGameDetails.class);
	}
	
	public ResponseSearchArcadeGames searchArcadeGames(RequestSearchArcadeGames requestObj) throws IOException {
		// Arcade calls post under arcade/, and some paths, such as searchgame here and findgames
		// below, do not echo the method name exactly.
		return executeOnce("arcade/searchgame", requestObj, ResponseSearchArcadeGames.class);
	}
	
	public ResponseFindArcadeGames findArcadeGames(RequestFindArcadeGames requestObj) throws IOException {
		return executeOnce("arcade/findgames", requestObj, ResponseFindArcadeGames.class);
	}
	
	/**
	 * COMPANY
	 */
	
	public ResponseAddCompany addCompany(RequestAddCompany requestObj) throws IOException {
		return executeOnce("company/add", requestObj, ResponseAddCompany.class);
	}
	
	public ResponseUpdateCompany updateCompany(RequestUpdateCompany requestObj) throws IOException {
		return executeOnce("company/update", requestObj, ResponseUpdateCompany.class);
	}
	
	public ResponseGetCompanies getCompanies(RequestGetCompanies requestObj) throws IOException {
		// Company calls post under company/, each with its own response type.
		return executeOnce("company/list", requestObj, ResponseGetCompanies.class);
	}
	
	/**
	 * PRODUCT
	 */
	
	public ResponseAddProduct addProduct(RequestAddProduct requestObj) throws IOException {
		return executeOnce("product/add", requestObj, ResponseAddProduct.class);
	}
	
	public ResponseUpdateProduct updateProduct(RequestUpdateProduct requestObj) throws IOException {
		return executeOnce("product/update", requestObj, ResponseUpdateProduct.class);
	}
	
	public ResponseFindProducts getProducts(RequestGetProducts requestObj) throws IOException {
		// Every product listing variant parses into the shared ResponseFindProducts whatever
		// filter its path applies, while the single-code lookup further down uses
		// ResponseFindProduct.
		return executeOnce("product/list", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByCompany(RequestFindProductsByCompany requestObj) throws IOException {
		return executeOnce("product/listbycompany", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByGame(RequestFindProductsByGame requestObj) throws IOException {
		return executeOnce("product/listbygame", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByPlayer(RequestFindProductsByPlayer requestObj) throws IOException {
		return executeOnce("product/listbyplayer", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByStatus(RequestFindProductsByStatus requestObj) throws IOException {
		return executeOnce("product/listbystatus", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByStatusAndCompany(RequestFindProductsByStatusAndCompany requestObj) throws IOException {
		// Combined filters each get their own path rather than one path with optional fields, so a
		// new filter combination needs a new method and path.
		return executeOnce("product/listbystatusandcompany", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByStatusAndGame(RequestFindProductsByStatusAndGame requestObj) throws IOException {
		return executeOnce("product/listbystatusandgame", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProducts getProductsByStatusAndPlayer(RequestFindProductsByStatusAndPlayer requestObj) throws IOException {
		return executeOnce("product/listbystatusandplayer", requestObj, ResponseFindProducts.class);
	}
	
	public ResponseFindProduct getProductByCode(RequestFindProductByCode requestObj) throws IOException {
		return executeOnce("product/findbycode", requestObj, ResponseFindProduct.class);
	}
	
	public ResponseRedeemProduct redeemProduct(RequestRedeemProduct requestObj) throws IOException {
		// Redemption posts to product/redeem and returns its own response type rather than the
		// base Response.
		return executeOnce("product/redeem", requestObj, ResponseRedeemProduct.class);
	}
	
	/**
	 * CAMPAIGN
	 */
	
	public ResponseAddCampaign addCampaign(RequestAddCampaign requestObj) throws IOException {
		return executeOnce("campaign/add", requestObj, ResponseAddCampaign.class);
	}
	
	public Response updateCampaign(RequestUpdateCampaign requestObj) throws IOException {
		// Campaign and campaign-product updates return only the base Response, while the add calls
		// return their own types.
		return executeOnce("campaign/update", requestObj, Response.class);
	}
	
	public ResponseAddCampaignProduct addCampaignProduct(RequestAddCampaignProduct requestObj) throws IOException {
		return executeOnce("campaign/addproduct", requestObj, ResponseAddCampaignProduct.class);
	}
	
	public Response updateCampaignProduct(RequestUpdateCampaignProduct requestObj) throws IOException {
		return executeOnce("campaign/updateproduct", requestObj, Response.class);
	}
	
	/**
	 * REDSPRODUCT
	 */
	
	public ResponseAddRedsProduct addRedsProduct(RequestAddRedsProduct requestObj) throws IOException {
		return executeOnce("redsproduct/add", requestObj, ResponseAddRedsProduct.class);
	}
	
	public Response updateRedsProduct(RequestUpdateRedsProduct requestObj) throws IOException {
		return executeOnce("redsproduct/update", requestObj, Response.class);
	}
	
	public ResponseGetRedsProducts getRedsProducts(RequestGetRedsProducts requestObj) throws IOException {
		return executeOnce("redsproduct/list", requestObj, ResponseGetRedsProducts.class);
	}
	
	public ResponseFindRedsProductBySku findRedsProductBySku(RequestFindRedsProductBySku requestObj) throws IOException {
		// Only the SKU lookup has a dedicated response type; the other reds product lookups reuse
		// the list response.
		return executeOnce("redsproduct/findbysku", requestObj, ResponseFindRedsProductBySku.class);
	}
	
	public ResponseGetRedsProducts findRedsProductByType(RequestFindRedsProductByType requestObj) throws IOException {
		// Lookups by type, by status, or by both reuse ResponseGetRedsProducts, the same type the
		// full list returns.
		return executeOnce("redsproduct/findbytype", requestObj, ResponseGetRedsProducts.class);
	}
	
	public ResponseGetRedsProducts findRedsProductByStatus(RequestFindRedsProductByStatus requestObj) throws IOException {
		return executeOnce("redsproduct/findbystatus", requestObj, ResponseGetRedsProducts.class);
	}
	
	public ResponseGetRedsProducts findRedsProductByStatusAndType(RequestFindRedsProductByStatusAndType requestObj) throws IOException {
		return executeOnce("redsproduct/findbystatusandtype", requestObj, ResponseGetRedsProducts.class);
	}
	
	public ResponseFindRedsProductPaymentGateways findRedsProductPaymentGateways(RequestFindRedsProductPaymentGateways requestObj) throws IOException {
		// The path is singular, findpaymentgateway, while the method and its types use the plural.
		return executeOnce("redsproduct/findpaymentgateway", requestObj, ResponseFindRedsProductPaymentGateways.class);
	}
	
	/**
	 * REDSPURCHASE
	 */
	
	public ResponseAddRedsPurchase addRedsPurchase(RequestAddRedsPurchase requestObj) throws IOException {
		// Purchases post under redspurchase/, separate from the redsproduct/ catalogue calls
		// above.
		return executeOnce("redspurchase/add", requestObj, ResponseAddRedsPurchase.class);
	}
	
	/**
	 * MESSAGING
	 */
	
	public ResponseSendPushNotification sendPushNotification(RequestSendPushNotification requestObj) throws IOException {
		// Push notifications go through the same executeOnce path as every other call, so they
		// also carry the shared cookies and, if the request is RequestRepeatable and guidPrefix is
		// set, a fresh GUID.
		return executeOnce("messaging/push", requestObj, ResponseSendPushNotification.class);
	}
}
