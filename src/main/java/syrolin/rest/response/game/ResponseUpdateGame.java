/*
 * Adds no fields to Response; the Issue constructor passes its issue on unchanged.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseUpdateGame extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseUpdateGame() {
		super();
	}

	public ResponseUpdateGame(Issue issue) {
		super(issue);
	}

}
