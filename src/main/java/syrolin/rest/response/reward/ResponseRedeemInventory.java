/*
 * Response holding one Inventory, null until setInventory stores it; the Issue constructor only
 * forwards to Response.
 */
package syrolin.rest.response.reward;

import syrolin.beans.Inventory;
import syrolin.rest.response.Response;

public class ResponseRedeemInventory extends Response {
	private static final long serialVersionUID = 1L;
	
	private Inventory inventory;
	
	public ResponseRedeemInventory(){}

	public ResponseRedeemInventory(Issue issue) {
		super(issue);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}
	
}
