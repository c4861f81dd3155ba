/*
 * Request subtype that carries a single RedsPurchaseValidation value, held in one field with a
 * plain getter and setter. The field stays null until set, and nothing here checks it.
 */
package syrolin.rest.request.redspurchase;

import syrolin.beans.RedsPurchaseValidation;
import syrolin.rest.request.Request;

/**
 * Request object for adding reds purchases
 */
public class RequestAddRedsPurchase extends Request {
	private static final long serialVersionUID = 1L;

	private RedsPurchaseValidation redsPurchaseValidation;

	public RedsPurchaseValidation getRedsPurchaseValidation() {
		return redsPurchaseValidation;
	}

	public void setRedsPurchaseValidation(RedsPurchaseValidation redsPurchaseValidation) {
		this.redsPurchaseValidation = redsPurchaseValidation;
	}
	

}
