/*
 * Response subtype with no fields of its own; both constructors only call the matching Response
 * constructors.
 */
package syrolin.rest.response.systemuser;

import syrolin.rest.response.Response;

public class ResponseAddSystemUser extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseAddSystemUser() {
		super();
	}

	public ResponseAddSystemUser(Issue issue) {
		super(issue);
	}

}
