package syrolin.rest.request.player;

import syrolin.beans.Player;
import syrolin.rest.request.Request;

/**
 * Wraps one Player to register; it is null until set.
 */
public class RequestAddPlayer extends Request {
	private static final long serialVersionUID = 1L;

	private Player player;

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}
}
