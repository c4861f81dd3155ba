/*
 * A request with no fields beyond Request; only its class identifies it.
 */
package syrolin.rest.request.product;

import syrolin.rest.request.Request;

public class RequestFindProductsByGame extends Request {
	private static final long serialVersionUID = 1L;
}
