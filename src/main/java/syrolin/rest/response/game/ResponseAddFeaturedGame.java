/*
 * Reply for adding a featured Game; game is null until setGame runs, and the Issue constructor
 * passes straight through to Response.
 */
package syrolin.rest.response.game;

import syrolin.beans.Game;
import syrolin.rest.response.Response;

public class ResponseAddFeaturedGame extends Response {
	private static final long serialVersionUID = 1L;

	private Game game;

	public ResponseAddFeaturedGame() {
		super();
	}

	public ResponseAddFeaturedGame(Issue issue) {
		super(issue);
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

}
