/*
 * Response subtype carrying a list of ArcadeGame items next to the inherited status fields. The
 * list stays null unless setGames is called.
 */
package syrolin.rest.response.arcade;

import java.util.List;

import syrolin.beans.ArcadeGame;
import syrolin.rest.response.Response;

/**
 * Response object for a list of games
 */
public class ResponseFindArcadeGames extends Response 
{
    private static final long serialVersionUID = 1L;
    private List<ArcadeGame> games;

    public ResponseFindArcadeGames() { }
    public ResponseFindArcadeGames(Issue issue) {
        super(issue);
    }

    public List<ArcadeGame> getGames() {
        return games;
    }

    public void setGames(List<ArcadeGame> games) {
        this.games = games;
    }
}
