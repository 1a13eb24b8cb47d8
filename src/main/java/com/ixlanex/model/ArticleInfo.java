/*
 * Holds one partner's fields in a mutable bean with a getter and setter for each field.
 * PartnerHelper.toPartner fills it from the service's JSON. PartnerDetailActivity reads the name,
 * description, phone, email, website and Skype name to build its rows.
 */
package com.ixlanex.model;

/**
 * A partner, with the fields that PartnerDatabase maps.
 */
public class ArticleInfo {
	/**
	 * Read with optString, so a partner whose JSON has no id gets an empty string here.
	 */
	private String partnerId;
	private String name;
	private String description;
	private String shortDescription;
	private String website;
	private String email;
	private String phone;
	private String logo;
	private String imageUrl;
	/**
	 * An int here, while ContactInfo keeps its category id as a String. toPartner reads it with
	 * optInt, so a missing or non-numeric value becomes 0.
	 */
	private int categoryId;
	/**
	 * PartnerDetailActivity shows this as the last line of each partner row.
	 */
	private String skypeName;
	/**
	 * toPartner reads this with optInt, so a missing value becomes 0.
	 */
	private int priority;

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getSkypeName() {
		return skypeName;
	}

	public void setSkypeName(String skypeName) {
		this.skypeName = skypeName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
