package com.ixlanex.model;

/**
 * A user as the service's add-user answer describes it.
 */
public class OrderRecord {
	private final String code;
	private final String identity;
	private final int userType;
	private final boolean mustPay;

	/**
	 * Every field is final and set only here, so a record never changes after parsing.
	 */
	public OrderRecord(String code, String identity, int userType, boolean mustPay) {
		this.code = code;
		this.identity = identity;
		this.userType = userType;
		this.mustPay = mustPay;
	}

	/** The user's call code. */
	public String getCode() {
		return code;
	}

	/** True when the service knows no user for the code. */
	public boolean isIdentityEmpty() {
		// A missing and an empty identity count alike; UserJsonParser turns a missing one into "".
		return identity == null || identity.length() == 0;
	}

	/** The user type. */
	public int getUserType() {
		return userType;
	}

	/** True when the user must pay before a provider call. */
	public boolean mustPay() {
		return mustPay;
	}
}
