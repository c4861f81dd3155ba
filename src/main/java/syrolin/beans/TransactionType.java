/*
 * Two-valued transaction direction, either CREDIT or DEBIT.
 */
package syrolin.beans;

public enum TransactionType {

	CREDIT,DEBIT;
	
}
