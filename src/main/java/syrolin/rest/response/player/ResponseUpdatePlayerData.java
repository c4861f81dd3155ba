/*
 * Adds nothing to Response; an update-player-data reply is the base alone, built empty or from an
 * Issue.
 */
package syrolin.rest.response.player;

import syrolin.rest.response.Response;

public class ResponseUpdatePlayerData extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseUpdatePlayerData() {
		super();
	}

	public ResponseUpdatePlayerData(Issue issue) {
		super(issue);
	}

}
