/*
 * A request with no fields beyond Request; only its class identifies it.
 */
package syrolin.rest.request.arcade;

import syrolin.rest.request.Request;

public class RequestFindCompanyArcades extends Request {
    private static final long serialVersionUID = 1L;
}
