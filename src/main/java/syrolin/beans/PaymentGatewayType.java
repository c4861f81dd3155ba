/*
 * Enumerates the payment gateway kinds that purchases and gateway links can name.
 */
package syrolin.beans;

public enum PaymentGatewayType {

	ANDROID_PAY, 
	CREDIT_CARD, 
	PAYPAL, 
	AIRTIME,
	PREMIUM_SMS
	
}
