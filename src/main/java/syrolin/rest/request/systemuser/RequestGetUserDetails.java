/*
 * Adds no fields to Request, so only its class tells it apart.
 */
package syrolin.rest.request.systemuser;

import syrolin.rest.request.Request;

public class RequestGetUserDetails extends Request {
	private static final long serialVersionUID = 1L;
}
