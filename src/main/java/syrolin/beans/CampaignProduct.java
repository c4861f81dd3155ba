/*
 * Holds one product entry of a campaign as a plain serializable bean: ids linking it to its
 * campaign, text fields, a ProductStatus, a CampaignProductType and four stock counters. Each
 * field is read and written only through its own getter and setter pair, with no validation or
 * derived values, so any consistency between the counters is left to callers.
 */
package syrolin.beans;

import java.io.Serializable;

public class CampaignProduct implements Serializable{
	
	/**
	 * Nested type, reached from outside as CampaignProduct.CampaignProductType; valueOf() matches
	 * the constant names exactly, and reordering the constants changes their ordinal() values.
	 */
	public static enum CampaignProductType {DVD,FIGURINE,MERCHANDISE,GAMING,VOUCHER,BOOK,TABLETOP}
	private static final long serialVersionUID = 1L;
	private String campaignProductId;
	private String campaignId;
	private String title;
	private String description;
	private ProductStatus status;
	/**
	 * The four counters are primitive ints, so a new instance starts with each at 0 and none can
	 * be null; the setters accept any int, negatives included.
	 */
	private int totalAvailable;
	private int totalAllocated;
	private int totalAwarded;
	private int totalRedeemed;
	private CampaignProductType productType;
	private Long   iconId;
	private String terms;
	private Long   expiry;
	
	public String getCampaignProductId() {
		return campaignProductId;
	}
	public void setCampaignProductId(String campaignProductId) {
		this.campaignProductId = campaignProductId;
	}
	public String getCampaignId() {
		return campaignId;
	}
	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ProductStatus getStatus() {
		return status;
	}
	public void setStatus(ProductStatus status) {
		this.status = status;
	}
	public int getTotalAvailable() {
		return totalAvailable;
	}
	public void setTotalAvailable(int totalAvailable) {
		this.totalAvailable = totalAvailable;
	}
	public int getTotalAllocated() {
		return totalAllocated;
	}
	public void setTotalAllocated(int totalAllocated) {
		this.totalAllocated = totalAllocated;
	}
	public int getTotalAwarded() {
		return totalAwarded;
	}
	public void setTotalAwarded(int totalAwarded) {
		this.totalAwarded = totalAwarded;
	}
	public int getTotalRedeemed() {
		return totalRedeemed;
	}
	public void setTotalRedeemed(int totalRedeemed) {
		this.totalRedeemed = totalRedeemed;
	}
	public CampaignProductType getProductType() {
		return productType;
	}
	public void setProductType(CampaignProductType productType) {
		this.productType = productType;
	}
	public Long getIconId() {
		return iconId;
	}
	public void setIconId(Long iconId) {
		this.iconId = iconId;
	}
	public String getTerms() {
		return terms;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public Long getExpiry() {
		return expiry;
	}
	public void setExpiry(Long expiry) {
		this.expiry = expiry;
	}
	
}
