/*
 * Holds one CampaignProduct for the reply; nothing fills it automatically, so product stays null
 * unless setProduct runs, even when the Issue constructor was used.
 */
package syrolin.rest.response.campaign;

import syrolin.beans.CampaignProduct;
import syrolin.rest.response.Response;

public class ResponseAddCampaignProduct extends Response {
	private static final long serialVersionUID = 1L;

	private CampaignProduct product;

	public ResponseAddCampaignProduct() {
		super();
	}

	public ResponseAddCampaignProduct(Issue issue) {
		super(issue);
	}

	public CampaignProduct getProduct() {
		return product;
	}

	public void setProduct(CampaignProduct product) {
		this.product = product;
	}
}
