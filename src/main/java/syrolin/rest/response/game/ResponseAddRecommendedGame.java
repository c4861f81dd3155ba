/*
 * Reply for adding a recommended Game, with the same shape as the featured-game reply: one Game
 * field that is null until setGame is called.
 */
package syrolin.rest.response.game;

import syrolin.beans.Game;
import syrolin.rest.response.Response;

public class ResponseAddRecommendedGame extends Response {
	private static final long serialVersionUID = 1L;

	private Game game;

	public ResponseAddRecommendedGame() {
		super();
	}

	public ResponseAddRecommendedGame(Issue issue) {
		super(issue);
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

}
