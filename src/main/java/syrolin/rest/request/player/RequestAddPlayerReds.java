/*
 * Request body wrapping one PlayerReds object to add, stored by reference.
 */
package syrolin.rest.request.player;

import syrolin.beans.PlayerReds;
import syrolin.rest.request.Request;

public class RequestAddPlayerReds extends Request {
	private static final long serialVersionUID = 1L;

	private PlayerReds reds;

	public PlayerReds getReds() {
		return reds;
	}

	/**
	 * A null value is stored as is.
	 */
	public void setReds(PlayerReds reds) {
		this.reds = reds;
	}
}
