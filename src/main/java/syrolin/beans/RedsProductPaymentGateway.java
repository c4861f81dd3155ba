/*
 * Links a reds product to a payment gateway by id, and carries the gateway's PaymentGatewayType
 * and an apiKey string alongside.
 */
package syrolin.beans;

import java.io.Serializable;

public class RedsProductPaymentGateway implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String redsProductPaymentGatewayId;
	private String redsProductId;
	private String paymentGatewayId;
	/**
	 * Like every other non-static field here, apiKey is not transient, so it is written out
	 * whenever an instance is serialized.
	 */
	private String apiKey;
	/**
	 * Nullable enum reference stored independently of paymentGatewayId, so nothing here keeps the
	 * two consistent.
	 */
	private PaymentGatewayType gatewayType;
	
	public String getRedsProductPaymentGatewayId() {
		return redsProductPaymentGatewayId;
	}
	
	public void setRedsProductPaymentGatewayId(String redsProductPaymentGatewayId) {
		this.redsProductPaymentGatewayId = redsProductPaymentGatewayId;
	}
	
	public String getPaymentGatewayId() {
		return paymentGatewayId;
	}
	
	public void setPaymentGatewayId(String paymentGatewayId) {
		this.paymentGatewayId = paymentGatewayId;
	}
	
	public String getRedsProductId() {
		return redsProductId;
	}
	
	public void setRedsProductId(String redsProductId) {
		this.redsProductId = redsProductId;
	}
	
	public String getApiKey() {
		return apiKey;
	}
	
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public PaymentGatewayType getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(PaymentGatewayType gatewayType) {
		this.gatewayType = gatewayType;
	}

}
