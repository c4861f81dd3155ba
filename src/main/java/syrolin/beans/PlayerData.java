/*
 * Serializable bean holding one player's data set for a game or game group, with a free-form map
 * of named properties and a last-changed time.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlayerData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String playerDataId;
	private String playerId;
	private String gameId;
	private String gameGroupId;
	private String dataSet;
	private Date   lastchanged;
	/**
	 * Starts as an empty HashMap, so getProperties on a new instance returns a map rather than
	 * null; setProperties swaps in the given map reference. Java serialization succeeds only if
	 * every value in the map is itself serializable, otherwise writing throws
	 * NotSerializableException.
	 */
	private Map<String,Object> properties = new HashMap<String,Object>();
	
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getGameGroupId() {
		return gameGroupId;
	}
	public void setGameGroupId(String gameGroupId) {
		this.gameGroupId = gameGroupId;
	}
	public String getDataSet() {
		return dataSet;
	}
	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}
	public String getPlayerDataId() {
		return playerDataId;
	}
	public void setPlayerDataId(String playerDataId) {
		this.playerDataId = playerDataId;
	}
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	public Date getLastchanged() {
		return lastchanged;
	}
	public void setLastchanged(Date lastchanged) {
		this.lastchanged = lastchanged;
	}
	public Map<String, Object> getProperties() {
		return properties;
	}
	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}	
}
