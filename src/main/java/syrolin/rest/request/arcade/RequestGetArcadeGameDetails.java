/*
 * Request body pairing an arcade code with a game code; both are plain strings kept exactly as
 * set.
 */
package syrolin.rest.request.arcade;

import syrolin.rest.request.Request;

public class RequestGetArcadeGameDetails extends Request {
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
     * No check ties the game code to the arcade code, so a mismatched or null code passes through.
     */
    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }
}
