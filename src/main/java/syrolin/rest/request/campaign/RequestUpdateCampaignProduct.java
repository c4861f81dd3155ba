/*
 * Request body wrapping one CampaignProduct with updated values; it is stored by reference and
 * returned unchanged.
 */
package syrolin.rest.request.campaign;

import syrolin.beans.CampaignProduct;
import syrolin.rest.request.Request;

public class RequestUpdateCampaignProduct extends Request {
    private static final long serialVersionUID = 1L;
    private CampaignProduct product;

    public CampaignProduct getProduct() {
        return product;
    }

    /**
     * A null product is stored as is.
     */
    public void setProduct(CampaignProduct product) {
        this.product = product;
    }
}
