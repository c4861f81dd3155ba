package syrolin.rest.request.reward;

import syrolin.rest.request.Request;

/**
 * Finds one reward by its serial for the given email; both are sent as given.
 */
public class RequestFindPlayerReward extends Request {
	private static final long serialVersionUID = 1L;

	private String serial;
	private String email;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
