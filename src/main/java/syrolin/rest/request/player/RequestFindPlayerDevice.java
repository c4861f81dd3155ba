/*
 * A request with no fields beyond Request; only its class identifies it.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

public class RequestFindPlayerDevice extends Request {
	private static final long serialVersionUID = 1L;
}
