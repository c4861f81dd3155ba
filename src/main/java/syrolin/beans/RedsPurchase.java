/*
 * Captures one reds purchase as a serializable bean: the purchase, player and product ids, a
 * TransactionStatus and date, the product's name, price and quantity, the payment gateway kind and
 * currency code, a renewal flag and product type, and a token, orderId and appId. Accessors only
 * read or replace fields, so no value is derived here, and nothing ties autoRenew to
 * redsProductType.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;

public class RedsPurchase implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String redsPurchaseId;
	private String playerId;
	private String redsProductId;
	private TransactionStatus transactionStatus;
	
	/**
	 * getTransactionDate returns the stored Date object itself, so mutating it changes this
	 * purchase's date.
	 */
	private Date transactionDate;
	private String redsProductName;
	/**
	 * Price is a nullable Double set separately from priceCurrencyCode, and nothing checks that
	 * both are present; the quantity below is a primitive int that reads 0 if never set.
	 */
	private Double redsProductPrice;
	private int redsProductQuantity;
	
	private PaymentGatewayType paymentGateway;
	private String priceCurrencyCode;
	/**
	 * Boolean wrapper with three states, null, true or false; unboxing it to a boolean while it is
	 * null throws NullPointerException.
	 */
	private Boolean autoRenew;
	private RedsProductType redsProductType;
	
	private String token;
	private String orderId;
	private String appId;
	
	public String getRedsPurchaseId() {
		return redsPurchaseId;
	}
	
	public void setRedsPurchaseId(String redsPurchaseId) {
		this.redsPurchaseId = redsPurchaseId;
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	public String getRedsProductId() {
		return redsProductId;
	}
	
	public void setRedsProductId(String redsProductId) {
		this.redsProductId = redsProductId;
	}
	
	public TransactionStatus getTransactionStatus() {
		return transactionStatus;
	}
	
	public void setTransactionStatus(TransactionStatus transactionStatus) {
		this.transactionStatus = transactionStatus;
	}
	
	public Date getTransactionDate() {
		return transactionDate;
	}
	
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	
	public String getRedsProductName() {
		return redsProductName;
	}
	
	public void setRedsProductName(String redsProductName) {
		this.redsProductName = redsProductName;
	}
	
	public Double getRedsProductPrice() {
		return redsProductPrice;
	}
	
	public void setRedsProductPrice(Double redsProductPrice) {
		this.redsProductPrice = redsProductPrice;
	}
	
	public int getRedsProductQuantity() {
		return redsProductQuantity;
	}
	
	public void setRedsProductQuantity(int redsProductQuantity) {
		this.redsProductQuantity = redsProductQuantity;
	}
	
	public PaymentGatewayType getPaymentGateway() {
		return paymentGateway;
	}
	
	public void setPaymentGateway(PaymentGatewayType paymentGateway) {
		this.paymentGateway = paymentGateway;
	}
	
	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
	
	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public Boolean getAutoRenew() {
		return autoRenew;
	}

	public void setAutoRenew(Boolean autoRenew) {
		this.autoRenew = autoRenew;
	}

	public RedsProductType getRedsProductType() {
		return redsProductType;
	}

	public void setRedsProductType(RedsProductType redsProductType) {
		this.redsProductType = redsProductType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
