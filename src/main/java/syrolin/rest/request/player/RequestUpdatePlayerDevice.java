/*
 * Request body wrapping one PlayerDevice carrying updated values; the getter returns the reference
 * the setter stored.
 */
package syrolin.rest.request.player;

import syrolin.beans.PlayerDevice;
import syrolin.rest.request.Request;

public class RequestUpdatePlayerDevice extends Request {
	private static final long serialVersionUID = 1L;

	private PlayerDevice playerDevice;

	public PlayerDevice getPlayerDevice() {
		return playerDevice;
	}

	public void setPlayerDevice(PlayerDevice playerDevice) {
		this.playerDevice = playerDevice;
	}
}
