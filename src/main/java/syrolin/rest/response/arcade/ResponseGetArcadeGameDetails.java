/*
 * Response subtype whose payload is a Game, not an ArcadeGame. An Issue-built instance fails with
 * the game left null.
 */
package syrolin.rest.response.arcade;

import syrolin.beans.Game;
import syrolin.rest.response.Response;

/**
 * Response object to contain the requested game details
 */
public class ResponseGetArcadeGameDetails  extends Response 
{
    private static final long serialVersionUID = 1L;

    private Game game;

    public ResponseGetArcadeGameDetails() {
    }

    public ResponseGetArcadeGameDetails(Issue issue) {
        super(issue);
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }
   
}
