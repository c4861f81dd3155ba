/*
 * Response holding a list of RedsPurchase objects; an unset field stays null, which differs from
 * an empty list.
 */
package syrolin.rest.response.redspurchase;

import java.util.List;

import syrolin.beans.RedsPurchase;
import syrolin.rest.response.Response;

public class ResponseFindRedsPurchases extends Response {
	private static final long serialVersionUID = 1L;

	private List<RedsPurchase> redsPurchases;

	public ResponseFindRedsPurchases() {
	}

	public ResponseFindRedsPurchases(Issue issue) {
		super(issue);
	}

	public List<RedsPurchase> getRedsPurchases() {
		return redsPurchases;
	}

	/**
	 * Keeps the given list reference as is, without copying it.
	 */
	public void setRedsPurchases(List<RedsPurchase> redsPurchases) {
		this.redsPurchases = redsPurchases;
	}

}
