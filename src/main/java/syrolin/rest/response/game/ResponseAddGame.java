/*
 * Adds nothing to Response: one constructor takes the default, the other passes an Issue on.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseAddGame extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseAddGame() {
		super();
	}

	public ResponseAddGame(Issue issue) {
		super(issue);
	}

}
