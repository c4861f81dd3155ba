/*
 * Request body wrapping one PlayerReds object with updated values, held by reference.
 */
package syrolin.rest.request.player;

import syrolin.beans.PlayerReds;
import syrolin.rest.request.Request;

public class RequestUpdatePlayerReds extends Request {
	private static final long serialVersionUID = 1L;

	private PlayerReds reds;

	public PlayerReds getReds() {
		return reds;
	}

	public void setReds(PlayerReds reds) {
		this.reds = reds;
	}
}
