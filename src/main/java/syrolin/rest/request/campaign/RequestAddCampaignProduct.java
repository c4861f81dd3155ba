/*
 * Request body wrapping one CampaignProduct to add, held by reference so later changes to that
 * object show through the getter.
 */
package syrolin.rest.request.campaign;

import syrolin.beans.CampaignProduct;
import syrolin.rest.request.Request;

public class RequestAddCampaignProduct extends Request {
    private static final long serialVersionUID = 1L;
    private CampaignProduct product;

    public CampaignProduct getProduct() {
        return product;
    }

    public void setProduct(CampaignProduct product) {
        this.product = product;
    }
}
