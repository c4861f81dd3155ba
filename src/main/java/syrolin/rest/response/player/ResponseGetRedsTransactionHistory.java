/*
 * Pairs a player's reds transaction list with a PlayerReds snapshot in one reply; both fields are
 * null until set, and the setter stores the list it is given rather than copying it.
 */
package syrolin.rest.response.player;

import java.util.List;

import syrolin.beans.PlayerReds;
import syrolin.beans.RedsTransactionHistory;
import syrolin.rest.response.Response;

public class ResponseGetRedsTransactionHistory extends Response {
	private static final long serialVersionUID = 1L;

	/**
	 * getTransactionHistory returns this same list reference, so a caller's changes to it show up
	 * in the reply.
	 */
	private List<RedsTransactionHistory> transactionHistory;
	private PlayerReds playerReds;

	public ResponseGetRedsTransactionHistory() {
		super();
	}

	public ResponseGetRedsTransactionHistory(Issue issue) {
		super(issue);
	}

	public List<RedsTransactionHistory> getTransactionHistory() {
		return transactionHistory;
	}

	public void setTransactionHistory(List<RedsTransactionHistory> transactionHistory) {
		this.transactionHistory = transactionHistory;
	}

	public PlayerReds getPlayerReds() {
		return playerReds;
	}

	public void setPlayerReds(PlayerReds playerReds) {
		this.playerReds = playerReds;
	}

}
