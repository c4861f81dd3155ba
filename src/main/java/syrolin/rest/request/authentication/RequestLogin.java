/*
 * Adds no fields to Request, so only its class tells it apart.
 */
package syrolin.rest.request.authentication;

import syrolin.rest.request.Request;

public class RequestLogin extends Request {
	private static final long serialVersionUID = 1L;
}
