package syrolin.rest.request.player;

import java.util.HashMap;
import java.util.Map;

import syrolin.rest.request.Request;

public class RequestUpdatePlayerData extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;
	private String gameCode;
	private String dataSet;
	/**
	 * True writes to the data set shared by the game's group instead of the player's own.
	 */
	private boolean group;
	/**
	 * Starts as an empty HashMap, so callers can put into getValues at once. Every value must be
	 * Serializable, since queued updates are written to disk.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();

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

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
