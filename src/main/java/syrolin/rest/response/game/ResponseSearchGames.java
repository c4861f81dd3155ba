/*
 * Adds no fields to Response; both constructors defer straight to the superclass.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseSearchGames extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseSearchGames() {
		super();
	}

	public ResponseSearchGames(Issue issue) {
		super(issue);
	}

}
