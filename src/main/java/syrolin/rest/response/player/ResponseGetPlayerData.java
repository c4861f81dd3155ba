package syrolin.rest.response.player;

import java.util.Map;

import syrolin.rest.response.Response;

public class ResponseGetPlayerData extends Response {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, not an empty map; the reference is kept as given.
	 */
	private Map<String, Object> values;

	public ResponseGetPlayerData() {
		super();
	}

	public ResponseGetPlayerData(Issue issue) {
		super(issue);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

}
