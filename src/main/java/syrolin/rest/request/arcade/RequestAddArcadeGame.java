/*
 * Request body naming an arcade and a game by their codes, both plain strings stored without
 * validation.
 */
package syrolin.rest.request.arcade;

import syrolin.rest.request.Request;

public class RequestAddArcadeGame extends Request {
    private static final long serialVersionUID = 1L;

    private String arcadeCode;
    private String gameCode;

    public String getArcadeCode() {
        return arcadeCode;
    }

    public void setArcadeCode(String arcadeCode) {
        this.arcadeCode = arcadeCode;
    }

    public String getGameCode() {
        return gameCode;
    }

    /**
     * Either code may be left null; nothing here checks that both are set.
     */
    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
