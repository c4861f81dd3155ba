/*
 * Adds no fields to Response; both constructors pass straight through, the Issue included.
 */
package syrolin.rest.response.company;

import syrolin.rest.response.Response;

public class ResponseAddCompany extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseAddCompany() {
		super();
	}

	public ResponseAddCompany(Issue issue) {
		super(issue);
	}

}
