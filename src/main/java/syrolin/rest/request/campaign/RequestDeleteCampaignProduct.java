/*
 * Request body carrying only the identifier, as a string, of the campaign product to delete.
 */
package syrolin.rest.request.campaign;

import syrolin.rest.request.Request;

public class RequestDeleteCampaignProduct extends Request {
    private static final long serialVersionUID = 1L;
    private String campaignProductId;

    public String getCampaignProductId() {
        return campaignProductId;
    }

    /**
     * The id is stored without any format check.
     */
    public void setCampaignProductId(String campaignProductId) {
        this.campaignProductId = campaignProductId;
    }
}
