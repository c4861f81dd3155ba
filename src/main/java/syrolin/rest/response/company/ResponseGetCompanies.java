/*
 * Response subtype with no fields of its own; both constructors only call Response's.
 */
package syrolin.rest.response.company;

import syrolin.rest.response.Response;

public class ResponseGetCompanies extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetCompanies() {
		super();
	}

	public ResponseGetCompanies(Issue issue) {
		super(issue);
	}

}
