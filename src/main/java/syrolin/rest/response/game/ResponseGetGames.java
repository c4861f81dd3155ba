/*
 * Holds no data beyond Response; each constructor simply calls the matching Response constructor.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseGetGames extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetGames() {
		super();
	}

	public ResponseGetGames(Issue issue) {
		super(issue);
	}

}
