/*
 * Response subtype without fields; its constructors forward either nothing or an Issue to
 * Response.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseGetFeaturedGames extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetFeaturedGames() {
		super();
	}

	public ResponseGetFeaturedGames(Issue issue) {
		super(issue);
	}

}
