/*
 * Builds the add-user request address by appending the URL-encoded code to AppConfig.serviceUrl.
 */
package com.ixlanex.api;

import com.ixlanex.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the web service's addresses from AppConfig.serviceUrl.
 */
public final class WsUrlBuilder {
	private WsUrlBuilder() {
	}

	public static String buildAddUserUrl(String code) {
		try {
			return AppConfig.getInstance().serviceUrl + "ws-add-user?code="
					+ URLEncoder.encode(code, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}
}
