/*
 * Request body combining an arcade code with a search string, each stored and returned unchanged.
 */
package syrolin.rest.request.arcade;

import syrolin.rest.request.Request;

public class RequestSearchArcadeGames extends Request {
    private static final long serialVersionUID = 1L;

    private String arcadeCode;
    private String search;

    public String getArcadeCode() {
        return arcadeCode;
    }

    public void setArcadeCode(String arcadeCode) {
        this.arcadeCode = arcadeCode;
    }

    public String getSearch() {
        return search;
    }

    /**
     * The search text is kept verbatim, with no trimming or lower-casing here.
     */
    public void setSearch(String search) {
        this.search = search;
    }
}
