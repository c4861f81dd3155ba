/*
 * Request body wrapping one RedsProduct to add, stored by reference and returned unchanged.
 */
package syrolin.rest.request.redsproduct;

import syrolin.beans.RedsProduct;
import syrolin.rest.request.Request;

public class RequestAddRedsProduct extends Request {
    private static final long serialVersionUID = 1L;
    private RedsProduct redsProduct;

    public RedsProduct getRedsProduct() {
        return redsProduct;
    }

    /**
     * Null is stored without a check.
     */
    public void setRedsProduct(RedsProduct redsProduct) {
        this.redsProduct = redsProduct;
    }
}
