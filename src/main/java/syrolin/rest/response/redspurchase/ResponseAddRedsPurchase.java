/*
 * Response carrying one RedsPurchaseValidation, null until setRedsPurchaseValidation is called.
 */
package syrolin.rest.response.redspurchase;

import syrolin.beans.RedsPurchaseValidation;
import syrolin.rest.response.Response;

public class ResponseAddRedsPurchase extends Response {
	private static final long serialVersionUID = 1L;

	private RedsPurchaseValidation redsPurchaseValidation;

	public ResponseAddRedsPurchase() {
	}

	/**
	 * Builds the response from an Issue alone, passing it to Response; no validation is attached
	 * on this path.
	 */
	public ResponseAddRedsPurchase(Issue issue) {
		super(issue);
	}

	public RedsPurchaseValidation getRedsPurchaseValidation() {
		return redsPurchaseValidation;
	}

	public void setRedsPurchaseValidation(RedsPurchaseValidation redsPurchaseValidation) {
		this.redsPurchaseValidation = redsPurchaseValidation;
	}

}
