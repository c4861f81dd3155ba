/*
 * Response subtype without fields; the constructors hand either nothing or an Issue to Response.
 */
package syrolin.rest.response.game;

import syrolin.rest.response.Response;

public class ResponseGetRecommendedGames extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetRecommendedGames() {
		super();
	}

	public ResponseGetRecommendedGames(Issue issue) {
		super(issue);
	}

}
