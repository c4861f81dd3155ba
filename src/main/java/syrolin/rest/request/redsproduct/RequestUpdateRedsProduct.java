/*
 * Request body carrying a list of RedsProduct objects, so one update can cover several products.
 */
package syrolin.rest.request.redsproduct;

import java.util.List;

import syrolin.beans.RedsProduct;
import syrolin.rest.request.Request;

public class RequestUpdateRedsProduct extends Request {
    private static final long serialVersionUID = 1L;
    private List<RedsProduct> redsProducts;

    public List<RedsProduct> getRedsProducts() {
        return redsProducts;
    }

    /**
     * The list is kept by reference, not copied, and a null or empty list is accepted.
     */
    public void setRedsProducts(List<RedsProduct> redsProducts) {
        this.redsProducts = redsProducts;
    }
}
