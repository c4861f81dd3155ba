/*
 * Request type with no fields of its own beyond the inherited Request state.
 */
package syrolin.rest.request.redsproduct;

import syrolin.rest.request.Request;

public class RequestGetRedsProducts extends Request {
    private static final long serialVersionUID = 1L;
}
