/*
 * Serializable bean recording one redemption: the systemUserId attached to it, the voucherId and
 * inventoryId involved, and the time it happened.
 */
package syrolin.beans;

import java.io.Serializable;
import java.util.Date;

public class Redemption implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String redemptionId;
	private String systemUserId;
	private String voucherId;
	private String inventoryId;
	/**
	 * getRedemptionTime hands back the stored Date itself, so edits through the returned object
	 * change this record; it stays null until setRedemptionTime is called.
	 */
	private Date redemptionTime;
	
	public String getRedemptionId() {
		return redemptionId;
	}
	public void setRedemptionId(String redemptionId) {
		this.redemptionId = redemptionId;
	}
	public String getSystemUserId() {
		return systemUserId;
	}
	public void setSystemUserId(String systemUserId) {
		this.systemUserId = systemUserId;
	}
	public String getVoucherId() {
		return voucherId;
	}
	public void setVoucherId(String voucherId) {
		this.voucherId = voucherId;
	}
	public String getInventoryId() {
		return inventoryId;
	}
	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}
	public Date getRedemptionTime() {
		return redemptionTime;
	}
	public void setRedemptionTime(Date redemptionTime) {
		this.redemptionTime = redemptionTime;
	}	
}
