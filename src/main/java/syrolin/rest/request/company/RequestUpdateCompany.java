/*
 * A request with no fields beyond Request; only its class identifies it.
 */
package syrolin.rest.request.company;

import syrolin.rest.request.Request;

public class RequestUpdateCompany extends Request {
	private static final long serialVersionUID = 1L;
}
