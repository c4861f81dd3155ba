/*
 * Request body carrying one reds product id, as a string, for a payment gateway lookup.
 */
package syrolin.rest.request.redsproduct;

import syrolin.rest.request.Request;

public class RequestFindRedsProductPaymentGateways extends Request {
    private static final long serialVersionUID = 1L;

    private String redProductId;

    public String getRedProductId() {
        return redProductId;
    }

    public void setRedProductId(String redProductId) {
        this.redProductId = redProductId;
    }
}
