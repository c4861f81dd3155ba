/*
 * Records one loot entry linking a campaign, a campaign product, a game and a player, with a
 * creation time and a LootStatus. Status changes happen only when a caller passes a new value to
 * setStatus, and nothing here restricts which status may follow which.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;

public class Loot implements Serializable {

	public static enum LootStatus {ALLOCATED, OPENED, RESCINDED, REDEEMED};
	
	private static final long serialVersionUID = 1L;
	private String lootId;
	private String campaignId;
	private String campaignProductId;
	private String gameId;
	private String playerId;
	/**
	 * getCreated returns the stored Date itself, not a copy, so mutating it alters this loot's
	 * creation time.
	 */
	private Date created;
	private LootStatus status;
	
	public String getLootId() {
		return lootId;
	}
	public void setLootId(String lootId) {
		this.lootId = lootId;
	}
	public String getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	public String getCampaignProductId() {
		return campaignProductId;
	}
	public void setCampaignProductId(String campaignProductId) {
		this.campaignProductId = campaignProductId;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	public String getPlayerId() {
		return playerId;
	}
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public LootStatus getStatus() {
		return status;
	}
	public void setStatus(LootStatus status) {
		this.status = status;
	}
}
