/*
 * Reply for a PlayerReds lookup; the field here is named reds, so its accessors are getReds and
 * setReds rather than getPlayerReds.
 */
package syrolin.rest.response.player;

import syrolin.beans.PlayerReds;
import syrolin.rest.response.Response;

public class ResponseFindPlayerReds extends Response {
	private static final long serialVersionUID = 1L;

	private PlayerReds reds;

	public ResponseFindPlayerReds() {
		super();
	}

	public ResponseFindPlayerReds(Issue issue) {
		super(issue);
	}

	public PlayerReds getReds() {
		return reds;
	}

	public void setReds(PlayerReds reds) {
		this.reds = reds;
	}

}
