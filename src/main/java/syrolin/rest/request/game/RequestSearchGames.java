/*
 * Adds no fields to Request, so only its class tells it apart.
 */
package syrolin.rest.request.game;

import syrolin.rest.request.Request;

public class RequestSearchGames extends Request {
    private static final long serialVersionUID = 1L;
}
