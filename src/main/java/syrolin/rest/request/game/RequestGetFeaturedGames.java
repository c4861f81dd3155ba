/*
 * Request type with no fields of its own, so only inherited Request state travels.
 */
package syrolin.rest.request.game;

import syrolin.rest.request.Request;

public class RequestGetFeaturedGames extends Request {
    private static final long serialVersionUID = 1L;
}
