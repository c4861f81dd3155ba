/*
 * Response carrying a session string and a youAreTheHost flag; both keep Java defaults (null and
 * false) unless their setters are called, including when the response is built from an Issue.
 */
package syrolin.rest.response.proxy;

import syrolin.rest.response.Response;

public class ResponseHostGame extends Response {

	private static final long serialVersionUID = 1L;

	private String session;
	private boolean youAreTheHost;

	public ResponseHostGame() {
	}

	public ResponseHostGame(Issue issue) {
		super(issue);
	}

	public String getSession() {
		return this.session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public boolean isYouAreTheHost() {
		return youAreTheHost;
	}

	public void setYouAreTheHost(boolean youAreTheHost) {
		this.youAreTheHost = youAreTheHost;
	}

}
