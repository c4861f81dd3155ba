/*
 * Wraps the remote API client with one method per call: each method builds the request from its
 * arguments, sends it and returns the typed response. Most methods catch any exception, log it and
 * return a response of the same type marked SERVER_ISSUE, with the exception message as problem
 * details, so their callers inspect the issue instead of catching. addPlaySession, getPlayerData,
 * getPlayerDataCalculated, updatePlayerData and findGameByCode instead let IOException propagate.
 * The constructor sets the API URL and the app id that is stamped onto outgoing sessions, tokens
 * and purchases, and it gates refreshData on a process-wide timestamp.
 */
package com.torrerix.lib.core.service;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import syrolin.api.client.SyrolinApiClient;
import syrolin.beans.PlaySession;
import syrolin.beans.Player;
import syrolin.beans.ProductStatus;
import syrolin.beans.RedsProduct;
import syrolin.beans.RedsProductType;
import syrolin.beans.RedsPurchaseValidation;
import syrolin.rest.request.conf.RequestFindConfig;
import syrolin.rest.request.game.RequestFindGame;
import syrolin.rest.request.game.RequestGetFeaturedGames;
import syrolin.rest.request.game.RequestGetRecommendedGames;
import syrolin.rest.request.language.RequestGetLanguagePack;
import syrolin.rest.request.player.RequestAddFirebaseToken;
import syrolin.rest.request.player.RequestAddPlaySession;
import syrolin.rest.request.player.RequestAddPlayer;
import syrolin.rest.request.player.RequestFindPlayerReds;
import syrolin.rest.request.player.RequestGetPlayerData;
import syrolin.rest.request.player.RequestGetPlayerDataCalculated;
import syrolin.rest.request.player.RequestGetPlayerDetails;
import syrolin.rest.request.player.RequestGetRedsTransactionHistory;
import syrolin.rest.request.player.RequestUpdatePlayerData;
import syrolin.rest.request.product.RequestRedeemProduct;
import syrolin.rest.request.redsproduct.RequestFindRedsProductByStatusAndType;
import syrolin.rest.request.redsproduct.RequestUpdateRedsProduct;
import syrolin.rest.request.redspurchase.RequestAddRedsPurchase;
import syrolin.rest.request.reward.RequestFindPlayerReward;
import syrolin.rest.request.reward.RequestFindPlayerRewards;
import syrolin.rest.request.reward.RequestReceiveLoot;
import syrolin.rest.request.reward.RequestRetrieveLoot;
import syrolin.rest.response.Response;
import syrolin.rest.response.config.ResponseFindConfig;
import syrolin.rest.response.game.ResponseFindGame;
import syrolin.rest.response.game.ResponseGetFeaturedGames;
import syrolin.rest.response.game.ResponseGetRecommendedGames;
import syrolin.rest.response.language.ResponseGetLanguagePack;
import syrolin.rest.response.player.ResponseAddPlaySession;
import syrolin.rest.response.player.ResponseAddPlayer;
import syrolin.rest.response.player.ResponseFindPlayerReds;
import syrolin.rest.response.player.ResponseGetPlayerData;
import syrolin.rest.response.player.ResponseGetPlayerDataCalculated;
import syrolin.rest.response.player.ResponseGetPlayerDetails;
import syrolin.rest.response.player.ResponseGetRedsTransactionHistory;
import syrolin.rest.response.player.ResponseUpdatePlayerData;
import syrolin.rest.response.product.ResponseRedeemProduct;
import syrolin.rest.response.redsproduct.ResponseGetRedsProducts;
import syrolin.rest.response.redspurchase.ResponseAddRedsPurchase;
import syrolin.rest.response.reward.ResponseFindPlayerReward;
import syrolin.rest.response.reward.ResponseFindPlayerRewards;
import syrolin.rest.response.reward.ResponseReceiveLoot;
import syrolin.rest.response.reward.ResponseRetrieveLoot;

public class ServiceDataProvider {

	private static final Logger log = LoggerFactory.getLogger(ServiceDataProvider.class);

	/**
	 * Static, so every instance in the process shares it: refreshData runs for the first instance
	 * built, and after that only once this date is more than a year old.
	 */
	private static Date lastDataUpdate;

	private SyrolinApiClient apiClient;
	private String appId;

	/**
	 * setApiUrl is a static call, so the URL given here is not tied to this instance's apiClient.
	 * For the refresh check, if the last refresh was 14 months ago, then now minus one year is
	 * later than lastDataUpdate, so refreshData runs and the timestamp resets to now.
	 */
	public ServiceDataProvider(String url, Context context) {
		this.apiClient = new SyrolinApiClient();

		SyrolinApiClient.setApiUrl(url);

		// The package name identifies the app to the service and is written into play sessions,
		// token registrations and purchase validations.
		this.appId = context.getPackageName();

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);

		if (lastDataUpdate == null || lastDataUpdate.before(calendar.getTime())) {
			refreshData();
			lastDataUpdate = new Date();
		}
	}

	private void refreshData() {
	}

	/**
	 * The request has no fields set. On failure the returned response carries SERVER_ISSUE and the
	 * exception message, which is null for exceptions created without one.
	 */
	public ResponseGetLanguagePack getLanguagePack() {
		ResponseGetLanguagePack serviceResponse = null;
		try {
			serviceResponse = this.apiClient.getLanguagePack(new RequestGetLanguagePack());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetLanguagePack(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * Looks the player up by email; checkPlayer below sends the same request type keyed by player
	 * id to a different client call.
	 */
	public ResponseGetPlayerDetails findPlayer(String email) {
		ResponseGetPlayerDetails serviceResponse = null;
		try {
			RequestGetPlayerDetails request = new RequestGetPlayerDetails();
			request.setEmail(email);
			serviceResponse = this.apiClient.getPlayerDetails(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetPlayerDetails(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	public ResponseGetPlayerDetails checkPlayer(String playerId) {
		ResponseGetPlayerDetails serviceResponse = null;
		try {
			RequestGetPlayerDetails request = new RequestGetPlayerDetails();
			request.setPlayerId(playerId);
			serviceResponse = this.apiClient.checkPlayer(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetPlayerDetails(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * The player object is sent as given and is not stamped with the app id.
	 */
	public ResponseAddPlayer addPlayer(Player player) {
		ResponseAddPlayer serviceResponse = null;
		try {
			RequestAddPlayer request = new RequestAddPlayer();
			request.setPlayer(player);
			serviceResponse = this.apiClient.addPlayer(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseAddPlayer(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * Besides the caller's ids, the registration carries the device model from Build.MODEL and
	 * this app's id.
	 */
	public Response addPlayerFirebaseToken(String playerId, String token, String androidId) {
		Response serviceResponse = null;
		try {
			RequestAddFirebaseToken request = new RequestAddFirebaseToken();
			request.setPlayerId(playerId);
			request.setToken(token);
			request.setAndroidId(androidId);
			request.setDeviceModel(Build.MODEL);
			request.setAppId(this.appId);
			serviceResponse = this.apiClient.addFirebaseToken(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new Response(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * Sets the app id on the caller's own session object before sending. Failures are not turned
	 * into a SERVER_ISSUE response: IOException, or a NullPointerException for a null session,
	 * reaches the caller, which is how SavePlaySession sees a failed upload.
	 */
	public ResponseAddPlaySession addPlaySession(PlaySession playSession) throws IOException {
		RequestAddPlaySession request = new RequestAddPlaySession();
		playSession.setAppId(this.appId);
		request.setPlaySession(playSession);
		return this.apiClient.addPlaySession(request);
	}

	/**
	 * The loot id list goes into the request unchanged, and the service returns the details for
	 * those ids.
	 */
	public ResponseReceiveLoot getLootDetails(List<String> loot) {
		ResponseReceiveLoot serviceResponse = null;
		try {
			RequestReceiveLoot request = new RequestReceiveLoot();
			request.setLootIds(loot);
			serviceResponse = this.apiClient.receiveLoot(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseReceiveLoot(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * findPlayerRewards and findPlayerLoot both key only by player id, and each reports failures
	 * as SERVER_ISSUE.
	 */
	public ResponseFindPlayerRewards findPlayerRewards(String playerId) {
		ResponseFindPlayerRewards serviceResponse = null;
		try {
			RequestFindPlayerRewards request = new RequestFindPlayerRewards();
			request.setPlayerId(playerId);
			serviceResponse = this.apiClient.findPlayerRewards(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseFindPlayerRewards(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	public ResponseRetrieveLoot findPlayerLoot(String playerId) {
		ResponseRetrieveLoot serviceResponse = null;
		try {
			RequestRetrieveLoot request = new RequestRetrieveLoot();
			request.setPlayerId(playerId);
			serviceResponse = this.apiClient.retrieveLoot(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseRetrieveLoot(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * Fetches one configuration entry by its name.
	 */
	public ResponseFindConfig findConfig(String name) {
		ResponseFindConfig serviceResponse = null;
		try {
			RequestFindConfig request = new RequestFindConfig();
			request.setName(name);
			serviceResponse = this.apiClient.findConfig(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseFindConfig(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * These three pass the caller's request straight through and let IOException propagate, so a
	 * failed update in PersistOnlineKeys stops that batch.
	 */
	public ResponseGetPlayerData getPlayerData(RequestGetPlayerData request) throws IOException {
		return this.apiClient.getPlayerData(request);
	}

	public ResponseGetPlayerDataCalculated getPlayerDataCalculated(RequestGetPlayerDataCalculated request) throws IOException {
		return this.apiClient.getPlayerDataCalculated(request);
	}

	public ResponseUpdatePlayerData updatePlayerData(RequestUpdatePlayerData request) throws IOException {
		return this.apiClient.updatePlayerData(request);
	}

	/**
	 * The serial goes into the product code field and the email into the redeemer field.
	 */
	public ResponseRedeemProduct redeemProduct(String serial, String email) {
		ResponseRedeemProduct serviceResponse = null;
		try {
			RequestRedeemProduct request = new RequestRedeemProduct();
			request.setRedeemerEmail(email);
			request.setProductCode(serial);
			serviceResponse = this.apiClient.redeemProduct(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseRedeemProduct(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * Both serial and email are set on a single request, so the service receives them together.
	 */
	public ResponseFindPlayerReward findReward(String serial, String email) {
		ResponseFindPlayerReward serviceResponse = null;
		try {
			RequestFindPlayerReward request = new RequestFindPlayerReward();
			request.setSerial(serial);
			request.setEmail(email);
			serviceResponse = this.apiClient.findPlayerReward(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseFindPlayerReward(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * findGameByName and findGameByCode fill the same search field and differ in client call and
	 * error handling: by-name reports SERVER_ISSUE, while by-code lets IOException propagate.
	 */
	public ResponseFindGame findGameByName(String name) {
		ResponseFindGame serviceResponse = null;
		try {
			RequestFindGame request = new RequestFindGame();
			request.setSearchValue(name);
			serviceResponse = this.apiClient.findGameByName(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseFindGame(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	public ResponseFindGame findGameByCode(String code) throws IOException {
		RequestFindGame request = new RequestFindGame();
		request.setSearchValue(code);
		return this.apiClient.findGameByCode(request);
	}


	/**
	 * Featured and recommended games use requests with no fields set.
	 */
	public ResponseGetFeaturedGames getFeaturedGames() {
		ResponseGetFeaturedGames serviceResponse = null;
		try {
			serviceResponse = this.apiClient.getFeaturedGames(new RequestGetFeaturedGames());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetFeaturedGames(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	public ResponseGetRecommendedGames getRecommendedGames() {
		ResponseGetRecommendedGames serviceResponse = null;
		try {
			serviceResponse = this.apiClient.getRecommendedGames(new RequestGetRecommendedGames());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetRecommendedGames(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * The whole product list is sent in one request; a failure comes back as a plain Response
	 * marked SERVER_ISSUE.
	 */
	public Response updateRedsProduct(List<RedsProduct> products) {
		Response serviceResponse = null;
		try {
			RequestUpdateRedsProduct request = new RequestUpdateRedsProduct();
			request.setRedsProducts(products);
			serviceResponse = this.apiClient.updateRedsProduct(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new Response(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * The filters are fixed to active in-app products, so callers cannot ask for another status or
	 * type.
	 */
	public ResponseGetRedsProducts getActiveInAppProducts() {
		ResponseGetRedsProducts serviceResponse = null;
		try {
			RequestFindRedsProductByStatusAndType request = new RequestFindRedsProductByStatusAndType();
			request.setProductType(RedsProductType.INAPP);
			request.setProductStatus(ProductStatus.ACTIVE);
			serviceResponse = this.apiClient.findRedsProductByStatusAndType(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetRedsProducts(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	public ResponseFindPlayerReds findPlayerReds(String playerId) {
		ResponseFindPlayerReds serviceResponse = null;
		try {
			RequestFindPlayerReds request = new RequestFindPlayerReds();
			request.setPlayerId(playerId);
			serviceResponse = this.apiClient.findPlayerReds(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseFindPlayerReds(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * The app id is written onto the caller's validation object inside the try, so an exception
	 * there, such as a NullPointerException for a null argument, is also reported as SERVER_ISSUE.
	 */
	public ResponseAddRedsPurchase addRedsPurchase(RedsPurchaseValidation validationInfo) {
		ResponseAddRedsPurchase serviceResponse = null;
		try {
			RequestAddRedsPurchase request = new RequestAddRedsPurchase();
			validationInfo.setAppId(this.appId);
			request.setRedsPurchaseValidation(validationInfo);
			serviceResponse = this.apiClient.addRedsPurchase(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseAddRedsPurchase(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

	/**
	 * recentActivity is passed unchanged, so a null Boolean reaches the request as null.
	 */
	public ResponseGetRedsTransactionHistory getRedsTransactionHistory(Boolean recentActivity, String playerId) {
		ResponseGetRedsTransactionHistory serviceResponse = null;
		try {
			RequestGetRedsTransactionHistory request = new RequestGetRedsTransactionHistory();
			request.setPlayerId(playerId);
			request.setRecentActivity(recentActivity);
			serviceResponse = this.apiClient.retrievePlayerRedsTransactionHistory(request);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			serviceResponse = new ResponseGetRedsTransactionHistory(Response.Issue.SERVER_ISSUE);
			serviceResponse.setProblemDetails(e.getMessage());
		}
		return serviceResponse;
	}

}
