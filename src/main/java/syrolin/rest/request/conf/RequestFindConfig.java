package syrolin.rest.request.conf;

import syrolin.rest.request.Request;

/**
 * Looks a config up by its name, for example app.terms; the name is sent as given.
 */
public class RequestFindConfig extends Request {
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
