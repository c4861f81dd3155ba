/*
 * Reply for registering a device, carrying the PlayerDevice given to setPlayerDevice; until then
 * the field is null, including on replies built with an Issue.
 */
package syrolin.rest.response.player;

import syrolin.beans.PlayerDevice;
import syrolin.rest.response.Response;

public class ResponseAddPlayerDevice extends Response {
	private static final long serialVersionUID = 1L;

	private PlayerDevice playerDevice;

	public ResponseAddPlayerDevice() {
		super();
	}

	public ResponseAddPlayerDevice(Issue issue) {
		super(issue);
	}

	public PlayerDevice getPlayerDevice() {
		return playerDevice;
	}

	public void setPlayerDevice(PlayerDevice playerDevice) {
		this.playerDevice = playerDevice;
	}

}
