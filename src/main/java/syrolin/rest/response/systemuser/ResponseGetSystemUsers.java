/*
 * Holds nothing beyond Response; one constructor uses the default, the other hands an Issue to
 * Response.
 */
package syrolin.rest.response.systemuser;

import syrolin.rest.response.Response;

public class ResponseGetSystemUsers extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetSystemUsers() {
		super();
	}

	public ResponseGetSystemUsers(Issue issue) {
		super(issue);
	}

}
