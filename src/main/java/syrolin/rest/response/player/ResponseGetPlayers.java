/*
 * Response subtype with no fields; both constructors just call Response's own.
 */
package syrolin.rest.response.player;

import syrolin.rest.response.Response;

public class ResponseGetPlayers extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetPlayers() {
		super();
	}

	public ResponseGetPlayers(Issue issue) {
		super(issue);
	}

}
