package syrolin.beans;

/**
 * Reordering constants changes ordinal(), so add new statuses at the end.
 */
public enum ProductStatus {
	
	ACTIVE, INACTIVE, REDEEMED, RESCINDED, CANCELLED, DELETED

}
