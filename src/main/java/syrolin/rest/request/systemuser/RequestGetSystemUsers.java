/*
 * Carries no fields, so only its class tells the service what is asked.
 */
package syrolin.rest.request.systemuser;

import syrolin.rest.request.Request;

public class RequestGetSystemUsers extends Request {
	private static final long serialVersionUID = 1L;
}
