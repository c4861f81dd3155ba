/*
 * Response subtype carrying a list of ArcadeGame items, shaped the same as
 * ResponseFindArcadeGames. The list stays null until set.
 */
package syrolin.rest.response.arcade;

import java.util.List;

import syrolin.beans.ArcadeGame;
import syrolin.rest.response.Response;

public class ResponseSearchArcadeGames extends Response
{
    private static final long serialVersionUID = 1L;

    private List<ArcadeGame> games;

    public ResponseSearchArcadeGames() {
    }

    public ResponseSearchArcadeGames(Issue issue) {
        super(issue);
    }

    public List<ArcadeGame> getGames() {
        return games;
    }

    public void setGames(List<ArcadeGame> games) {
        this.games = games;
    }
}
