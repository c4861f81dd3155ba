/*
 * A Response with no fields of its own; each constructor just hands off to Response's matching
 * one, including the Issue.
 */
package syrolin.rest.response.authentication;

import syrolin.rest.response.Response;

public class ResponseGetOAuthProperties extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetOAuthProperties() {
		super();
	}

	public ResponseGetOAuthProperties(Issue issue) {
		super(issue);
	}

}
