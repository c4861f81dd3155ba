/*
 * Adds no fields to Request, so only its class tells it apart.
 */
package syrolin.rest.request.campaign;

import syrolin.rest.request.Request;

public class RequestAddCampaign extends Request {
    private static final long serialVersionUID = 1L;
}
