/*
 * Response subtype with no fields; the empty constructor still runs Response's no-arg constructor
 * implicitly, the other forwards an Issue.
 */
package syrolin.rest.response.reward;

import syrolin.rest.response.Response;

public class ResponseFindPlayerRewards extends Response {
	private static final long serialVersionUID = 1L;

	public ResponseFindPlayerRewards() {
	}

	public ResponseFindPlayerRewards(Issue issue) {
		super(issue);
	}

}
