/*
 * Carries nothing beyond Response; one constructor uses the default, the other forwards an Issue.
 */
package syrolin.rest.response.player;

import syrolin.rest.response.Response;

public class ResponseFindPlayerDevices extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseFindPlayerDevices() {
		super();
	}

	public ResponseFindPlayerDevices(Issue issue) {
		super(issue);
	}

}
