/*
 * States that InventoryPurchase and RedsPurchase store in their transactionStatus field.
 */
package syrolin.beans;

public enum TransactionStatus {

	VERIFIED, UNVERIFIED, FAILED, REVERSED, PENDING, CANCELLED, PROCESSING;
	
}
