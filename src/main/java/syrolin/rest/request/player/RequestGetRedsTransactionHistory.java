/*
 * Request body naming a player by id, plus an optional flag, for a reds transaction history
 * lookup.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

public class RequestGetRedsTransactionHistory extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;

	/**
	 * This is a boxed Boolean, so it has three states: true, false, or null when not set.
	 */
	private Boolean recentActivity;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public Boolean getRecentActivity() {
		return recentActivity;
	}

	public void setRecentActivity(Boolean recentActivity) {
		this.recentActivity = recentActivity;
	}

}
