/*
 * Holds one partner category in a mutable bean. PartnerHelper.toCategory fills it from JSON, and
 * CategoryAdapter shows its name and short description.
 */
package com.ixlanex.model;

/**
 * A partner category, with the fields that PartnerDatabase maps.
 */
public class ContactInfo {
	/**
	 * Kept as a String, unlike the int category id in ArticleInfo.
	 */
	private String categoryId;
	private String name;
	private String logoUrl;
	private String shortDescription;
	private int priority;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
