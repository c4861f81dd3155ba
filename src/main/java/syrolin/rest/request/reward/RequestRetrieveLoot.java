package syrolin.rest.request.reward;

import syrolin.rest.request.Request;

/**
 * Same single playerId field as RequestFindPlayerRewards; only the class tells the two apart.
 */
public class RequestRetrieveLoot extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
