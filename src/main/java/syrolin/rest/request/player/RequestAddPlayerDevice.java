/*
 * Request body wrapping one PlayerDevice to add, kept by reference so edits to that object remain
 * visible.
 */
package syrolin.rest.request.player;

import syrolin.beans.PlayerDevice;
import syrolin.rest.request.Request;

public class RequestAddPlayerDevice extends Request {
	private static final long serialVersionUID = 1L;

	private PlayerDevice playerDevice;

	public PlayerDevice getPlayerDevice() {
		return playerDevice;
	}

	public void setPlayerDevice(PlayerDevice playerDevice) {
		this.playerDevice = playerDevice;
	}
}
