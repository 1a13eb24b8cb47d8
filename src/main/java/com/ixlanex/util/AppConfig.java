package com.ixlanex.util;

import android.os.Environment;

import java.io.File;

/**
 * App-wide settings and the state that the screens share while the app runs.
 */
public final class AppConfig {
	/**
	 * The test base class clears this field by reflection, so its name must stay "instance".
	 */
	private static AppConfig instance = null;

	/** Base address of the web service; every service URL is built from it. */
	public String serviceUrl = "https://service.example/";

	/** Broadcast action that makes an open partner page reload its rows. */
	public final String REFRESH_UI = "com.ixlanex.REFRESH_UI";
	/** Intent extra naming the category that PartnerDetailActivity lists. */
	public final String keypartnerdetail_parner = "keypartnerdetail_parner";
	/** Preference key of the terms agreement. */
	public final String keyagree = "keyagree";
	/** Categories read from PartnerDatabase per page. */
	public int pageLength = 10;

	/** Skype names called by the request-call buttons. */
	public static String phoenixKey = "telemedicine.provider";
	/**
	 * Static, so unlike the instance fields these keep their values when instance is cleared.
	 */
	public static String schedulerKey = "telemedicine.scheduler";
	public static String assistantKey = "telemedicine.assistant";
	public static String paymentKey = "telemedicine.billing";

	/** Screen width and height in pixels, set by the splash. */
	public int screenWidth;
	/**
	 * Both 0 until the splash sets them; with width 0, decodeScaledBitmap does not scale.
	 */
	public int screenHeight;

	/** File names, under externalStorageDir, of the page images that the service sent (types 2-6). */
	public String requestHeaderFile = "";
	public String providerButtonFile = "";
	public String scheduleButtonFile = "";
	public String assistantButtonFile = "";
	public String billingButtonFile = "";

	/** The directory that the splash downloads its media under. */
	public File externalStorageDir = Environment.getExternalStorageDirectory();

	/** The saved call code, set by MainActivity on each start. */
	public String savedCode = "";
	/** True while a provider call (button 1) is allowed. */
	public boolean providerCallAllowed = false;
	/** True when the last Skype call can be rated. */
	public boolean ratingEnabled = false;
	/** Whom the last Skype call went to, and when, as SkypeHelper recorded it. */
	public String lastCallee = "";
	public String lastCallDate = "";
	/**
	 * Milliseconds from System.currentTimeMillis(); RatingActivity subtracts it from the time the
	 * rating screen opens.
	 */
	public long lastTimestamp;

	public static AppConfig getInstance() {
		// Lazily created and not synchronized; meant for use from one thread.
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
}
