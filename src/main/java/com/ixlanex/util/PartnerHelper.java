package com.ixlanex.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixlanex.activity.R;
import com.ixlanex.model.ArticleInfo;
import com.ixlanex.model.ContactInfo;
import com.ixlanex.partner.PartnerDatabase;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saved preferences, partner downloads and small device actions shared by the screens.
 */
public final class PartnerHelper {
	/**
	 * Not synchronized; the class keeps no other state, so the test base class does not reset it.
	 */
	private static PartnerHelper instance = null;

	private static final String KEY_URL = "keyurl";
	private static final String KEY_CODE = "keycode";

	public static PartnerHelper getInstance() {
		if (instance == null) {
			instance = new PartnerHelper();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		// One private preferences file named after the package holds every key this class reads
		// and writes.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** The saved welcome background, a file name under AppConfig.externalStorageDir. */
	public String getKeyUrl(Context context) {
		// "" when no background has been saved.
		return prefs(context).getString(KEY_URL, "");
	}

	public void saveKeyUrl(Context context, String fileName) {
		// commit() writes synchronously on the calling thread; its success result is ignored.
		prefs(context).edit().putString(KEY_URL, fileName).commit();
	}

	/** The saved call code, "" when there is none. */
	public String getKeyCode(Context context) {
		// Tests treat "" as no saved code.
		return prefs(context).getString(KEY_CODE, "");
	}

	public void saveKeyCode(Context context, String code) {
		prefs(context).edit().putString(KEY_CODE, code).commit();
	}

	public boolean getBooleanPref(String key, Context context, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public void setBooleanPref(String key, Context context, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** The name of the first Google account on the device, "" when there is none. */
	public String getGoogleAccountName(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// With several Google accounts, the first one returned is used.
		return accounts.length > 0 ? accounts[0].name : "";
	}

	/** Tells the user the message with the status code of the request. */
	public void showCodeStatus(Context context, AjaxStatus status, String message) {
		// A message "Failed" with status code 500 shows "Failed (500)".
		Toast.makeText(context, message + " (" + status.getCode() + ")", Toast.LENGTH_LONG).show();
	}

	/**
	 * Decodes the image file scaled down by powers of two while it stays at least as wide as the
	 * screen (AppConfig.screenWidth); null when the file can't be decoded.
	 */
	public Bitmap decodeScaledBitmap(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reads only the size into bounds.outWidth; no pixels are allocated.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int screenWidth = AppConfig.getInstance().screenWidth;
		int sampleSize = 1;
		// Halves while the next halving stays at least screen-wide. With a 4000 px image on a 1080
		// px screen: 4000/2 = 2000 >= 1080 gives sample size 2; 4000/4 = 1000 < 1080 stops, so the
		// decode is 2000 px wide. An unreadable file leaves sample size 1.
		while (screenWidth > 0 && bounds.outWidth / (sampleSize * 2) >= screenWidth) {
			// Kept to powers of two, the only sample sizes BitmapFactory applies exactly.
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public void sendEmail(Activity activity) {
		// SENDTO with a mailto: address is offered only to email apps; with none installed,
		// startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.support_email))));
	}

	public void callPhone(Activity activity) {
		// DIAL opens the dialer with the number filled in and places no call, so no call
		// permission is needed.
		activity.startActivity(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + activity.getString(R.string.support_phone))));
	}

	/**
	 * Replaces the stored partner categories with the service's, then sends REFRESH_UI; useCache
	 * lets AQuery answer from its file cache.
	 */
	public void fetchPartnerCategories(AQuery aq, PartnerDatabase db, boolean useCache) {
		fetchTable(aq, db, "ws-partner-category", true, useCache);
	}

	/** Replaces the stored partners with the service's, as fetchPartnerCategories does. */
	public void fetchPartners(AQuery aq, PartnerDatabase db, boolean useCache) {
		fetchTable(aq, db, "ws-partner", false, useCache);
	}

	private void fetchTable(final AQuery aq, final PartnerDatabase db, String path,
			final boolean categories, boolean useCache) {
		AjaxCallback<JSONArray> callback = new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray rows, AjaxStatus status) {
				// A failed request leaves the stored rows as they are.
				if (rows == null) {
					return;
				}
				// The table is replaced wholesale: every old row is deleted, then each received
				// row is inserted in the service's order.
				db.open();
				if (categories) {
					PartnerDatabase.deletePartnerCategories();
				} else {
					PartnerDatabase.deletePartners();
				}
				// An empty array leaves the table empty and still sends the broadcast.
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.optJSONObject(i);
					if (categories) {
						PartnerDatabase.insertPartnerCategory(toCategory(row));
					} else {
						PartnerDatabase.insertPartner(toPartner(row));
					}
				}
				PartnerDatabase.close();
				// Sent after close, so receivers that reload see every new row.
				aq.getContext().sendBroadcast(new Intent(AppConfig.getInstance().REFRESH_UI));
			}
		};
		// With the cache on, AQuery may answer from its file cache without a request.
		callback.fileCache(useCache);
		aq.ajax(AppConfig.getInstance().serviceUrl + path, JSONArray.class, callback);
	}

	/**
	 * Missing keys become "" and 0.
	 */
	private static ContactInfo toCategory(JSONObject row) {
		ContactInfo category = new ContactInfo();
		category.setCategoryId(row.optString("categoryId"));
		category.setName(row.optString("name"));
		category.setLogoUrl(row.optString("logoUrl"));
		category.setShortDescription(row.optString("shortDescription"));
		category.setPriority(row.optInt("priority"));
		return category;
	}

	private static ArticleInfo toPartner(JSONObject row) {
		ArticleInfo partner = new ArticleInfo();
		partner.setPartnerId(row.optString("partnerId"));
		partner.setName(row.optString("name"));
		partner.setDescription(row.optString("description"));
		partner.setShortDescription(row.optString("shortDescription"));
		partner.setWebsite(row.optString("website"));
		partner.setEmail(row.optString("email"));
		partner.setPhone(row.optString("phone"));
		partner.setLogo(row.optString("logo"));
		partner.setImageUrl(row.optString("imageUrl"));
		// optInt also parses numeric text, so "12" gives 12; anything else gives 0.
		partner.setCategoryId(row.optInt("categoryId"));
		partner.setSkypeName(row.optString("skypeName"));
		partner.setPriority(row.optInt("priority"));
		return partner;
	}
}
