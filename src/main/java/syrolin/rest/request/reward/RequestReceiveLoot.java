package syrolin.rest.request.reward;

import java.util.List;

import syrolin.rest.request.Request;

public class RequestReceiveLoot extends Request {
	private static final long serialVersionUID = 1L;

	/**
	 * The list is kept by reference, not copied.
	 */
	private List<String> lootIds;

	public List<String> getLootIds() {
		return lootIds;
	}

	public void setLootIds(List<String> lootIds) {
		this.lootIds = lootIds;
	}
}
