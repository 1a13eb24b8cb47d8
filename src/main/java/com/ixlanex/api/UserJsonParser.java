/*
 * Maps the add-user JSON answer to an OrderRecord. Missing keys fall back to org.json's defaults:
 * an empty string, 0 or false.
 */
package com.ixlanex.api;

import com.ixlanex.model.OrderRecord;

import org.json.JSONObject;

/**
 * Reads the service's add-user answer.
 */
public final class UserJsonParser {
	private UserJsonParser() {
	}

	public static OrderRecord parseUser(JSONObject json) {
		return new OrderRecord(json.optString("code"), json.optString("identity"),
				json.optInt("user_type"), json.optBoolean("must_pay"));
	}
}
