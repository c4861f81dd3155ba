/*
 * Adds nothing to Response; a play-session reply is the base alone, built empty or from an Issue.
 */
package syrolin.rest.response.player;

import syrolin.rest.response.Response;

public class ResponseAddPlaySession extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseAddPlaySession() {
		super();
	}

	public ResponseAddPlaySession(Issue issue) {
		super(issue);
	}

}
