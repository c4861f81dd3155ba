/*
 * Serializable bean that ties an inventoryPurchaseId to a digitalCurrencyId under its own
 * digitalCurrencySpentId. All three fields are Strings that start as null and change only through
 * their setters, with no checks on format or existence.
 */
package syrolin.beans;

import java.io.Serializable;

public class DigitalCurrencySpent implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String digitalCurrencySpentId;
	private String inventoryPurchaseId;
	private String digitalCurrencyId;
	
	public String getDigitalCurrencySpentId() {
		return digitalCurrencySpentId;
	}
	
	public void setDigitalCurrencySpentId(String digitalCurrencySpentId) {
		this.digitalCurrencySpentId = digitalCurrencySpentId;
	}
	
	public String getInventoryPurchaseId() {
		return inventoryPurchaseId;
	}
	
	public void setInventoryPurchaseId(String inventoryPurchaseId) {
		this.inventoryPurchaseId = inventoryPurchaseId;
	}
	
	public String getDigitalCurrencyId() {
		return digitalCurrencyId;
	}
	
	public void setDigitalCurrencyId(String digitalCurrencyId) {
		this.digitalCurrencyId = digitalCurrencyId;
	}
	
}
