/*
 * Response wrapping a list of RedsProductPaymentGateway entries, or null if the list was never
 * set.
 */
package syrolin.rest.response.redsproduct;

import java.util.List;

import syrolin.beans.RedsProductPaymentGateway;
import syrolin.rest.response.Response;

public class ResponseFindRedsProductPaymentGateways extends Response {
	private static final long serialVersionUID = 1L;

	private List<RedsProductPaymentGateway> paymentGateways;

	public ResponseFindRedsProductPaymentGateways() {
	}

	public ResponseFindRedsProductPaymentGateways(Issue issue) {
		super(issue);
	}

	public List<RedsProductPaymentGateway> getPaymentGateways() {
		return paymentGateways;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through this
	 * response.
	 */
	public void setPaymentGateways(List<RedsProductPaymentGateway> paymentGateways) {
		this.paymentGateways = paymentGateways;
	}

}
