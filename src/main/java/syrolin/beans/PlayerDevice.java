/*
 * Serializable bean describing one device associated with a player: its own id, the owning
 * playerId, an androidId, a device model, a firebasetoken and an appId.
 */
package syrolin.beans;

import java.io.Serializable;

public class PlayerDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * All six fields are nullable Strings set only by their setters; nothing here checks
	 * uniqueness, so two instances can carry the same androidId for different players.
	 */
	private String playerDeviceId;
	private String playerId;
	private String androidId;
	private String deviceModel;
	private String firebasetoken;
	private String appId;
	
	public String getPlayerDeviceId() {
		return playerDeviceId;
	}
	
	public void setPlayerDeviceId(String playerDeviceId) {
		this.playerDeviceId = playerDeviceId;
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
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

	public String getFirebasetoken() {
		return firebasetoken;
	}

	public void setFirebasetoken(String firebasetoken) {
		this.firebasetoken = firebasetoken;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
