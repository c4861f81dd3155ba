/*
 * Reply for a device lookup, with the same shape as the add-device reply: one PlayerDevice, null
 * until setPlayerDevice runs, so readers must handle null when it was never set.
 */
package syrolin.rest.response.player;

import syrolin.beans.PlayerDevice;
import syrolin.rest.response.Response;

public class ResponseFindPlayerDevice extends Response {
	private static final long serialVersionUID = 1L;

	private PlayerDevice playerDevice;

	public ResponseFindPlayerDevice() {
		super();
	}

	public ResponseFindPlayerDevice(Issue issue) {
		super(issue);
	}

	public PlayerDevice getPlayerDevice() {
		return playerDevice;
	}

	public void setPlayerDevice(PlayerDevice playerDevice) {
		this.playerDevice = playerDevice;
	}

}
