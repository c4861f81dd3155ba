/*
 * Request body carrying a single RedsProductType as the filter for a product lookup by type.
 */
package syrolin.rest.request.redsproduct;

import syrolin.beans.RedsProductType;
import syrolin.rest.request.Request;

public class RequestFindRedsProductByType extends Request {
    private static final long serialVersionUID = 1L;

    private RedsProductType productType;

    public RedsProductType getProductType() {
        return productType;
    }

    /**
     * Null is accepted, and no default type is filled in.
     */
    public void setProductType(RedsProductType productType) {
        this.productType = productType;
    }
}
