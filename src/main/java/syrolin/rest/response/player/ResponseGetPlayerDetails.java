package syrolin.rest.response.player;

import syrolin.beans.Player;
import syrolin.rest.response.Response;

public class ResponseGetPlayerDetails extends Response {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when no player was found, even on an ok response.
	 */
	private Player player;

	public ResponseGetPlayerDetails() {
		super();
	}

	public ResponseGetPlayerDetails(Issue issue) {
		super(issue);
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

}
