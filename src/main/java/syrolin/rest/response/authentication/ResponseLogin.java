/*
 * Adds no fields to Response; both constructors pass straight through, the Issue included.
 */
package syrolin.rest.response.authentication;

import syrolin.rest.response.Response;

public class ResponseLogin extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseLogin() {
		super();
	}

	public ResponseLogin(Issue issue) {
		super(issue);
	}

}
