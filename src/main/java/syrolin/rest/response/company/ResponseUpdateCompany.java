/*
 * Adds no fields to Response; the Issue constructor hands its issue straight to Response.
 */
package syrolin.rest.response.company;

import syrolin.rest.response.Response;

public class ResponseUpdateCompany extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseUpdateCompany() {
		super();
	}

	public ResponseUpdateCompany(Issue issue) {
		super(issue);
	}

}
