/*
 * Response carrying a Reward together with an isSystemUser flag, both filled through setters.
 */
package syrolin.rest.response.reward;

import syrolin.beans.Reward;
import syrolin.rest.response.Response;

public class ResponseFindPlayerReward extends Response {
	private static final long serialVersionUID = 1L;

	private Reward reward;
	/**
	 * Boxed Boolean, so it is null when never set, distinct from true or false; unboxing it
	 * without a null check throws.
	 */
	private Boolean isSystemUser;

	public ResponseFindPlayerReward() {
	}

	public ResponseFindPlayerReward(Issue issue) {
		super(issue);
	}

	public Reward getReward() {
		return this.reward;
	}

	public void setReward(Reward reward) {
		this.reward = reward;
	}

	public Boolean getIsSystemUser() {
		return isSystemUser;
	}

	public void setIsSystemUser(Boolean isSystemUser) {
		this.isSystemUser = isSystemUser;
	}

}
