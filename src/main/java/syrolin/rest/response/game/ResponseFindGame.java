/*
 * Reply for a game lookup; game stays null unless setGame runs, so a reply built from an Issue has
 * no game unless one is set.
 */
package syrolin.rest.response.game;

import syrolin.beans.Game;
import syrolin.rest.response.Response;

public class ResponseFindGame extends Response {
	private static final long serialVersionUID = 1L;

	private Game game;

	public ResponseFindGame() {
		super();
	}

	public ResponseFindGame(Issue issue) {
		super(issue);
	}

	public Game getGame() {
		return game;
	}

	public void setGame(Game game) {
		this.game = game;
	}

}
