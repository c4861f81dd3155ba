/*
 * Carries two filters for a reds product lookup, a product type and a product status, each held
 * exactly as its setter received it.
 */
package syrolin.rest.request.redsproduct;

import syrolin.beans.ProductStatus;
import syrolin.beans.RedsProductType;
import syrolin.rest.request.Request;

/**
 * Both filters are typed enums and start null; nothing here requires either to be set.
 */
public class RequestFindRedsProductByStatusAndType extends Request {
    private static final long serialVersionUID = 1L;

    private RedsProductType productType;
    private ProductStatus productStatus;

    public RedsProductType getProductType() {
        return productType;
    }

    /**
     * Accepts null and stores it as is; no value is rejected here.
     */
    public void setProductType(RedsProductType productType) {
        this.productType = productType;
    }

    public ProductStatus getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(ProductStatus productStatus) {
        this.productStatus = productStatus;
    }
}
