/*
 * Request body carrying only the code of the arcade whose games are looked up.
 */
package syrolin.rest.request.arcade;

import syrolin.rest.request.Request;

public class RequestFindArcadeGames extends Request {
    private static final long serialVersionUID = 1L;

    private String arcadeCode;

    public String getArcadeCode() {
        return arcadeCode;
    }

    /**
     * Stored as given; null or an empty string is accepted.
     */
    public void setArcadeCode(String arcadeCode) {
        this.arcadeCode = arcadeCode;
    }
}
