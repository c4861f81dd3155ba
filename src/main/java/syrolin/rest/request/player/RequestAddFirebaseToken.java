/*
 * Carries five plain string fields, each null until its setter runs and stored without any check;
 * being a Request it is Serializable, which these String fields satisfy.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

/**
 * Registers a messaging token for one player on one device; every field is sent as given.
 */
public class RequestAddFirebaseToken extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;
	/**
	 * The messaging token itself, kept exactly as passed, with no format or length check.
	 */
	private String token;
	private String androidId;
	private String deviceModel;
	private String appId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAndroidId() {
		return androidId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
