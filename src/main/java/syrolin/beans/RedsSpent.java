/*
 * Records one spend of reds against an inventory purchase: its own id, the inventoryPurchaseId and
 * inventoryTypeId, the player and transaction date, and descriptive inventory-type values such as
 * currency name, key, Type, price, description and quantity. The descriptive fields match those on
 * InventoryPurchase, but every accessor simply stores or returns its own field, so nothing keeps a
 * RedsSpent in step with the purchase it names.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;

import syrolin.beans.InventoryType.Type;

public class RedsSpent implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String redsSpentId;
	private String inventoryPurchaseId;
	private String inventoryTypeId;
	
	private String playerId;
	private Date transactionDate;
	
	private String digitalCurrencyName;
	private String inventoryTypeKey;
	/**
	 * Type is the nested type imported from InventoryType; as a reference it stays null until
	 * setType is called.
	 */
	private Type   type;
	private Double inventoryTypePrice;
	private String inventoryTypeDescription;
	/**
	 * Unlike the Double price, this primitive int defaults to 0, so an unset quantity cannot be
	 * told apart from an explicit zero.
	 */
	private int    inventoryTypeQuantity;
	
	public String getRedsSpentId() {
		return redsSpentId;
	}
	
	public void setRedsSpentId(String redsSpentId) {
		this.redsSpentId = redsSpentId;
	}
	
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
	
	public String getPlayerId() {
		return playerId;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	public Date getTransactionDate() {
		return transactionDate;
	}
	
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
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
}
