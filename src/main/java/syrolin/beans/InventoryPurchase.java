/*
 * Describes one inventory purchase as a serializable bean: the ids of the inventory type, digital
 * currency, player and device, a verification flag, a transaction status and date, descriptive
 * values such as currency name, type key, Type, price, description and quantity, and a validity
 * window. Every accessor just reads or replaces its own field, so nothing here keeps the
 * descriptive values in step with the records the ids refer to.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;

import syrolin.beans.InventoryType.Type;

public class InventoryPurchase implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String inventoryPurchaseId;
	private String inventoryTypeId;
	private String digitalCurrencyId;
	private String playerId;
	private String playerDeviceId;
	/**
	 * A Boolean wrapper, so it has three states, null until set and then true or false; unboxing
	 * it to a boolean while it is null throws NullPointerException.
	 */
	private Boolean verified;
	
	/**
	 * Exposed through getTransationDate and setTransationDate, so bean-based tools see the
	 * property under that exact spelling. The getter returns the stored Date object itself, so
	 * changing it through the returned reference also changes this purchase.
	 */
	private Date transationDate;
	private TransactionStatus transactionStatus;
	
	private String digitalCurrencyName;
	private String inventoryTypeKey;
	private Type type;
	/**
	 * Price is a nullable Double, while the quantity below is a primitive int that reads 0 when
	 * never set.
	 */
	private Double inventoryTypePrice;
	private String inventoryTypeDescription;
	private int inventoryTypeQuantity;
	
	/**
	 * validFrom and validTo are stored as given; nothing here checks that validFrom comes before
	 * validTo or that either one is set.
	 */
	private Date validFrom;
	private Date validTo;
	
	public String getInventoryPurchaseId() {
		return inventoryPurchaseId;
	}
	
	public void setInventoryPurchaseId(String inventoryPurchaseId) {
		this.inventoryPurchaseId = inventoryPurchaseId;
	}
	
	public String getInventoryTypeId() {
		return inventoryTypeId;
	}
	
	public void setInventoryTypeId(String inventoryTypeId) {
		this.inventoryTypeId = inventoryTypeId;
	}
	
	public String getDigitalCurrencyId() {
		return digitalCurrencyId;
	}
	
	public void setDigitalCurrencyId(String digitalCurrencyId) {
		this.digitalCurrencyId = digitalCurrencyId;
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	public String getPlayerDeviceId() {
		return playerDeviceId;
	}
	
	public void setPlayerDeviceId(String playerDeviceId) {
		this.playerDeviceId = playerDeviceId;
	}	
	
	public Boolean getVerified() {
		return verified;
	}

	public void setVerified(Boolean verified) {
		this.verified = verified;
	}

	public Date getTransationDate() {
		return transationDate;
	}
	
	public void setTransationDate(Date transationDate) {
		this.transationDate = transationDate;
	}
	
	public TransactionStatus getTransactionStatus() {
		return transactionStatus;
	}
	
	public void setTransactionStatus(TransactionStatus transactionStatus) {
		this.transactionStatus = transactionStatus;
	}
	
	public String getDigitalCurrencyName() {
		return digitalCurrencyName;
	}
	
	public void setDigitalCurrencyName(String digitalCurrencyName) {
		this.digitalCurrencyName = digitalCurrencyName;
	}
	
	public String getInventoryTypeKey() {
		return inventoryTypeKey;
	}

	public void setInventoryTypeKey(String inventoryTypeKey) {
		this.inventoryTypeKey = inventoryTypeKey;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Double getInventoryTypePrice() {
		return inventoryTypePrice;
	}

	public void setInventoryTypePrice(Double inventoryTypePrice) {
		this.inventoryTypePrice = inventoryTypePrice;
	}

	public String getInventoryTypeDescription() {
		return inventoryTypeDescription;
	}

	public void setInventoryTypeDescription(String inventoryTypeDescription) {
		this.inventoryTypeDescription = inventoryTypeDescription;
	}

	public int getInventoryTypeQuantity() {
		return inventoryTypeQuantity;
	}

	public void setInventoryTypeQuantity(int inventoryTypeQuantity) {
		this.inventoryTypeQuantity = inventoryTypeQuantity;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

	
}
