/*
 * Wraps a single Config as the reply payload; config is null until setConfig is called, and the
 * Issue constructor only forwards to Response.
 */
package syrolin.rest.response.config;

import syrolin.beans.Config;
import syrolin.rest.response.Response;

public class ResponseFindConfig extends Response {
	private static final long serialVersionUID = 1L;

	private Config config;

	public ResponseFindConfig() {
		super();
	}

	public ResponseFindConfig(Issue issue) {
		super(issue);
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

}
