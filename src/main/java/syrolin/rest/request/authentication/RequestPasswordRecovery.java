/*
 * A request with no fields beyond Request; only its class identifies it.
 */
package syrolin.rest.request.authentication;

import syrolin.rest.request.Request;

public class RequestPasswordRecovery extends Request {
	private static final long serialVersionUID = 1L;
}
