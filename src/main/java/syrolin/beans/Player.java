package syrolin.beans;

import java.io.Serializable;

/**
 * Serializable player bean; the app keeps it in intents and, as gson JSON, in shared preferences.
 * The setters store values as given and check nothing.
 */
public class Player implements Serializable {

	private static final long serialVersionUID = 1L;
	private String playerId;
	private String email;
	private String handle;
	/**
	 * Primitives, so a player whose terms were never set reads as not having seen or accepted them.
	 */
	private boolean acceptedTermsAndConditions;
	private boolean viewedTermsAndConditions;

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	public boolean isAcceptedTermsAndConditions() {
		return acceptedTermsAndConditions;
	}

	public void setAcceptedTermsAndConditions(boolean acceptedTermsAndConditions) {
		this.acceptedTermsAndConditions = acceptedTermsAndConditions;
	}

	public boolean isViewedTermsAndConditions() {
		return viewedTermsAndConditions;
	}

	public void setViewedTermsAndConditions(boolean viewedTermsAndConditions) {
		this.viewedTermsAndConditions = viewedTermsAndConditions;
	}

}
