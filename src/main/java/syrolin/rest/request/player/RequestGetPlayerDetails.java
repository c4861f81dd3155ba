package syrolin.rest.request.player;

import syrolin.rest.request.Request;

/**
 * The details lookup sends the email, the account check the player id; the other field stays
 * null.
 */
public class RequestGetPlayerDetails extends Request {
	private static final long serialVersionUID = 1L;

	private String email;
	private String playerId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
}
