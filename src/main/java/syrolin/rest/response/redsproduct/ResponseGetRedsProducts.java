/*
 * Response pairing a list of RedsProduct objects with a map from String keys to lists of payment
 * gateways; both fields start null and are filled only through their setters.
 */
package syrolin.rest.response.redsproduct;

import java.util.List;
import java.util.Map;

import syrolin.beans.RedsProduct;
import syrolin.beans.RedsProductPaymentGateway;
import syrolin.rest.response.Response;

public class ResponseGetRedsProducts extends Response {
	private static final long serialVersionUID = 1L;

	private List<RedsProduct> redsProducts;
	/**
	 * Nothing here links the map's keys to the products in redsProducts; any such pairing is made
	 * by whoever fills both fields.
	 */
	private Map<String, List<RedsProductPaymentGateway>> paymentGateways;

	public ResponseGetRedsProducts() {
	}

	public ResponseGetRedsProducts(Issue issue) {
		super(issue);
	}

	public List<RedsProduct> getRedsProducts() {
		return redsProducts;
	}

	public void setRedsProducts(List<RedsProduct> redsProducts) {
		this.redsProducts = redsProducts;
	}

	public Map<String, List<RedsProductPaymentGateway>> getPaymentGateways() {
		return paymentGateways;
	}

	public void setPaymentGateways(Map<String, List<RedsProductPaymentGateway>> paymentGateways) {
		this.paymentGateways = paymentGateways;
	}

}
