/*
 * Request body for redeeming a product identified by its code, with two separate email strings,
 * one for the redeemer and one for the player.
 */
package syrolin.rest.request.product;

import syrolin.rest.request.Request;

public class RequestRedeemProduct extends Request {
	private static final long serialVersionUID = 1L;

	private String productCode;
    /**
     * The two email fields are independent, and nothing here requires them to match or checks
     * their format.
     */
    private String redeemerEmail;
    private String playerEmail;


	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getRedeemerEmail() {
		return redeemerEmail;
	}

	public void setRedeemerEmail(String redeemerEmail) {
		this.redeemerEmail = redeemerEmail;
	}

    public String getPlayerEmail() {
        return playerEmail;
    }

    public void setPlayerEmail(String playerEmail) {
        this.playerEmail = playerEmail;
    }
}
