/*
 * Names one data set of one game for one player to read; the three strings are stored as given and
 * start null.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

public class RequestGetPlayerData extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;
	private String gameCode;
	private String dataSet;
	/**
	 * True reads the data set shared by the game's group instead of the player's own.
	 */
	private boolean group;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * A primitive, so a request whose group was never set reads as false, meaning the player's own
	 * data set.
	 */
	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}
}
