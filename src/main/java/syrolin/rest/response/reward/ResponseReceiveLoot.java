/*
 * Adds no fields; the bodiless constructor implicitly calls Response's no-arg constructor.
 */
package syrolin.rest.response.reward;

import syrolin.rest.response.Response;

public class ResponseReceiveLoot extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseReceiveLoot() {
	}

	public ResponseReceiveLoot(Issue issue) {
		super(issue);
	}

}
