/*
 * Names the two kinds of reds product, INAPP and SUBS, that RedsPurchase records.
 */
package syrolin.beans;

public enum RedsProductType {
	
	INAPP, SUBS;
	
}
