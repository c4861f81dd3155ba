/*
 * Reply for sending a push notification, carrying one free-text msg that stays null until setMsg
 * is called.
 */
package syrolin.rest.response.messaging;

import syrolin.rest.response.Response;

public class ResponseSendPushNotification extends Response {
	private static final long serialVersionUID = 1L;

	private String msg;

	public ResponseSendPushNotification() {
		super();
	}

	public ResponseSendPushNotification(Issue issue) {
		super(issue);
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
