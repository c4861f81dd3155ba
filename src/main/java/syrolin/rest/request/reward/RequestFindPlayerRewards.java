/*
 * Asks for one player's rewards by playerId, stored as given and null until set.
 */
package syrolin.rest.request.reward;

import syrolin.rest.request.Request;

public class RequestFindPlayerRewards extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
