/*
 * Response subtype with no fields; its two constructors only call the matching Response
 * constructors.
 */
package syrolin.rest.response.language;

import syrolin.rest.response.Response;

public class ResponseGetLanguagePack extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseGetLanguagePack() {
		super();
	}

	public ResponseGetLanguagePack(Issue issue) {
		super(issue);
	}

}
