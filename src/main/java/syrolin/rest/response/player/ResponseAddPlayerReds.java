/*
 * Reply for adding PlayerReds, holding one PlayerReds object that is null until setPlayerReds
 * runs; the Issue constructor only forwards its argument to Response.
 */
package syrolin.rest.response.player;

import syrolin.beans.PlayerReds;
import syrolin.rest.response.Response;

public class ResponseAddPlayerReds extends Response {
	private static final long serialVersionUID = 1L;

	private PlayerReds playerReds;

	public ResponseAddPlayerReds() {
		super();
	}

	public ResponseAddPlayerReds(Issue issue) {
		super(issue);
	}

	public PlayerReds getPlayerReds() {
		return playerReds;
	}

	public void setPlayerReds(PlayerReds playerReds) {
		this.playerReds = playerReds;
	}

}
