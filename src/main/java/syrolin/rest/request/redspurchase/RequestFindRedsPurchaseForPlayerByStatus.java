/*
 * Request subtype holding two lookup criteria: a player identifier string and a TransactionStatus,
 * each with a getter and setter. Both start null, and neither is validated here.
 */
package syrolin.rest.request.redspurchase;

import syrolin.beans.TransactionStatus;
import syrolin.rest.request.Request;

/**
 * Request object for finding reds purchases for a particular player by status
 */
public class RequestFindRedsPurchaseForPlayerByStatus extends Request {
	private static final long serialVersionUID = 1L;

	private String playerId;
	private TransactionStatus status;
	

	public TransactionStatus getStatus() {
		return status;
	}

	public void setStatus(TransactionStatus status) {
		this.status = status;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

}
