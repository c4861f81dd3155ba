/*
 * Asks for one player's reds by playerId, stored as given and null until set.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

public class RequestFindPlayerReds extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
