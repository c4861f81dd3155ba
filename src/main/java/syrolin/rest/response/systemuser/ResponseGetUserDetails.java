/*
 * Response subtype without fields; its two constructors forward either nothing or an Issue to
 * Response.
 */
package syrolin.rest.response.systemuser;

import syrolin.rest.response.Response;

public class ResponseGetUserDetails extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetUserDetails() {
		super();
	}

	public ResponseGetUserDetails(Issue issue) {
		super(issue);
	}

}
