/*
 * Response subtype carrying a single ArcadeGame payload. Built from an Issue, it reports failure
 * and leaves the game null until set.
 */
package syrolin.rest.response.arcade;

import syrolin.beans.ArcadeGame;
import syrolin.rest.response.Response;

/**
 * Response for adding a new arcade game.
 */
public class ResponseAddArcadeGame extends Response
{
    private static final long serialVersionUID = 1L;

    private ArcadeGame game;

    public ResponseAddArcadeGame() {
    }

    public ResponseAddArcadeGame(Issue issue) {
        super(issue);
    }

    public ArcadeGame getGame() {
        return game;
    }

    public void setGame(ArcadeGame game) {
        this.game = game;
    }
}
