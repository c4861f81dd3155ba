package syrolin.rest.request.game;

import syrolin.rest.request.Request;

/**
 * One search value serves both lookups: the endpoint called decides whether it is read as a code
 * or as a name.
 */
public class RequestFindGame extends Request {
    private static final long serialVersionUID = 1L;

    private String searchValue;

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }
}
