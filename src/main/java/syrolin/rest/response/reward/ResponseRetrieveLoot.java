/*
 * Response subtype without fields; the empty constructor falls back on Response's no-arg
 * constructor.
 */
package syrolin.rest.response.reward;

import syrolin.rest.response.Response;

public class ResponseRetrieveLoot extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseRetrieveLoot() {
	}

	public ResponseRetrieveLoot(Issue issue) {
		super(issue);
	}

}
