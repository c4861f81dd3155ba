package syrolin.beans;

/**
 * A purchase sent for validation. RedsPurchase already carries what is checked (token, orderId,
 * appId and the product details), so it adds nothing.
 */
public class RedsPurchaseValidation extends RedsPurchase {

	private static final long serialVersionUID = 1L;

}
