/*
 * Adds no fields to Response; the Issue constructor hands its issue straight to Response.
 */
package syrolin.rest.response.systemuser;

import syrolin.rest.response.Response;

public class ResponseUpdateSystemUser extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseUpdateSystemUser() {
		super();
	}

	public ResponseUpdateSystemUser(Issue issue) {
		super(issue);
	}

}
