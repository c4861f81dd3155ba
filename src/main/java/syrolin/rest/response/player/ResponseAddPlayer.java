package syrolin.rest.response.player;

import syrolin.beans.Player;
import syrolin.rest.response.Response;

public class ResponseAddPlayer extends Response {
	private static final long serialVersionUID = 1L;

	private Player player;

	public ResponseAddPlayer() {
		super();
	}

	/**
	 * Sets no player, so getPlayer returns null for responses built from an issue.
	 */
	public ResponseAddPlayer(Issue issue) {
		super(issue);
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

}
