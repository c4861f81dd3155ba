/*
 * Plain serializable record of one play event: who played, which game, on which device and app,
 * and whether the event is a START or an END. Every setter stores its argument unchanged with no
 * checks, and every field starts null.
 */
package syrolin.beans;

import java.io.Serializable;

/**
 * One game event of a player on a device. game holds the game's code, not its name.
 */
public class PlaySession implements Serializable {

	private static final long serialVersionUID = 1L;
	private String playerId;
	private String game;
	private String androidId;
	private String deviceModel;
	/**
	 * Null until set; otherwise START or END, the only EventType constants, so any other value
	 * cannot occur.
	 */
	private EventType eventType;
	private String appId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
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

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

}
