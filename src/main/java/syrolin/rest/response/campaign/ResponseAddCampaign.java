/*
 * Carries a Campaign back to the caller; the no-argument constructor leaves it null until
 * setCampaign runs, and the Issue constructor only hands its argument to Response.
 */
package syrolin.rest.response.campaign;

import syrolin.beans.Campaign;
import syrolin.rest.response.Response;

public class ResponseAddCampaign extends Response {
	private static final long serialVersionUID = 1L;

	private Campaign campaign;

	public ResponseAddCampaign() {
		super();
	}

	public ResponseAddCampaign(Issue issue) {
		super(issue);
	}

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}
}
