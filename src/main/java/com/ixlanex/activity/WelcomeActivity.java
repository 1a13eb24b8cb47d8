/*
 * Splash screen shown at launch. It sizes the loading widgets from the screen width and shows the
 * last downloaded background image, or a built-in default. It then starts three requests: a media
 * list, partner categories and partners. Each media entry goes through saveImageByDownloadManager,
 * which records its name in a persisted key or an AppConfig field and queues the file for download
 * if it is missing. A worker thread waits a fixed time, then opens MainActivity and finishes, so
 * the splash never waits for the requests; onDestroy interrupts that thread to cancel the
 * hand-off.
 */
package com.ixlanex.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixlanex.partner.PartnerDatabase;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;
import com.ixlanex.view.RatioImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private ProgressBar mProgressBar;
	private Thread mThread;
	/**
	 * Splash duration in milliseconds. The requests started in onCreate are not awaited, so they
	 * may complete after MainActivity is shown.
	 */
	private int TIMESLEEP = 3000;
	private AppConfig settings = AppConfig.getInstance();
	private TextView txvLoading;
	private RatioImageView imvBackground;
	private String mediaType = "", mediaUrl = "";
	private AQuery aQuery;
	private PartnerHelper util = PartnerHelper.getInstance();
	private PartnerDatabase partnerDatabase;
	private String localFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		// get device screen width and height
		Display display = getWindowManager().getDefaultDisplay();
		// The margins below are scaled from the screen width.
		settings.screenWidth = display.getWidth();
		settings.screenHeight = display.getHeight();

		// AppConfig is a shared singleton, so the per-type file names from a previous run are
		// cleared here. Each stays empty unless this run's media list supplies that type.
		settings.requestHeaderFile = "";
		settings.providerButtonFile = "";
		settings.scheduleButtonFile = "";
		settings.assistantButtonFile = "";
		settings.billingButtonFile = "";

		mProgressBar = (ProgressBar) findViewById(R.id.progBarLoading);
		mProgressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		// Multiplying before dividing keeps precision in integer math: a 720-pixel-wide screen
		// gets 720 * 1160 / 1080 = 773, and a 1080-wide screen gets exactly 1160.
		params.topMargin = settings.screenWidth * 1160 / 1080;
		mProgressBar.setLayoutParams(params);

		txvLoading = (TextView) findViewById(R.id.txvLoading);
		params = (RelativeLayout.LayoutParams) txvLoading.getLayoutParams();
		params.topMargin = settings.screenWidth * 1200 / 1080;
		txvLoading.setLayoutParams(params);

		imvBackground = (RatioImageView) findViewById(R.id.image);
		imvBackground.setRatio(1080, 1920);
		if (aQuery == null) {
			aQuery = new AQuery(this);
		}
		
		// init cache manager for partner
		partnerDatabase = new PartnerDatabase(this);

		// get from user saved file
		localFileName = util.getKeyUrl(this);
		// The name is the one an earlier run saved for media type 1, for example
		// TeleMedicine/a.png, resolved under the configured external storage directory. The image
		// is tried only if the name is set and the file exists.
		File urlFile = new File(settings.externalStorageDir, localFileName);
		if (!localFileName.equals("") && urlFile.exists()) {
			// show current background
			Bitmap bmp = util.decodeScaledBitmap(urlFile);

			if (bmp != null) {
				imvBackground.setImageBitmap(bmp);
			} else {
				imvBackground.setBackgroundResource(R.drawable.default_welcome);
			}
		} else {
			imvBackground.setBackgroundResource(R.drawable.default_welcome);
		}

		// get media urls from server
		getUrlFromApi();

		// download all partners
		util.fetchPartnerCategories(aQuery, partnerDatabase, false);
		util.fetchPartners(aQuery, partnerDatabase, false);

		forwardMainScreen();
	}

	private void forwardMainScreen() {
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// onDestroy interrupts the sleep when the splash is left, and then MainActivity
					// is not started.
					Thread.sleep(TIMESLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
				finish();
			}
		});
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		if (mThread != null) {
			// Interrupting has no effect once the sleep has ended, so MainActivity is still
			// started if the splash is destroyed after that point.
			mThread.interrupt();
		}
		super.onDestroy();
	}

	private void getUrlFromApi() {
		String url = settings.serviceUrl + "ws-media";
		aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {
			@Override
			public void callback(String url, JSONArray object,
					AjaxStatus response) {
				super.callback(url, object, response);

				int statusCode = response.getCode();
				// On any status other than 200 the list is ignored; TRANSFORM_ERROR also clears the
				// saved background name so the next start uses the default.
				if (statusCode == 200) {
					if (object != null) {
						JSONObject jsonObject;
						// Each entry is handled on its own: a missing guid or media_type key, or a
						// non-numeric media_type, throws and only that entry is skipped.
						for (int i = 0, length = object.length(); i < length; i++) {
							try {
								jsonObject = object.getJSONObject(i);
								mediaUrl = jsonObject.getString("guid");
								mediaType = jsonObject.getString("media_type");
								saveImageByDownloadManager(mediaUrl, Integer.parseInt(mediaType));
							} catch (Exception e) {
							}                   
						}
					}
				} else {
	                if (statusCode == AjaxStatus.TRANSFORM_ERROR) {
	                   util.saveKeyUrl(WelcomeActivity.this, "");
	                }
				}
			}
		});
	}

	private void saveImageByDownloadManager(String strUrl, int type) {
		String strNameFileOnDevice = "TeleMedicine";
		// The server file name keeps its leading slash: a URL ending in /media/a.png gives /a.png
		// and the stored name TeleMedicine/a.png. A URL without any slash makes substring throw,
		// and the caller's catch skips that entry.
		String fileNameOnServer = strUrl.substring(strUrl.lastIndexOf("/"));
		String fileName = strNameFileOnDevice + fileNameOnServer;

		// media type sent by the server
		switch (type) {
		case 1:
			util.saveKeyUrl(this, fileName);
			break;
		case 2:
			settings.requestHeaderFile = fileName;
			break;
		case 3:
			settings.providerButtonFile = fileName;
			break;
		case 4:
			settings.scheduleButtonFile = fileName;
			break;
		case 5:
			settings.assistantButtonFile = fileName;
			break;
		case 6:
			settings.billingButtonFile = fileName;
			break;
		}

		try {
			File saveLocation = new File(Environment.getExternalStorageDirectory() + "/" + strNameFileOnDevice);
			// Make sure the download directory exists.
			if (!saveLocation.exists()) {
				saveLocation.mkdirs();
			}
			File file = new File(saveLocation.getAbsolutePath() + "/" + fileNameOnServer);
			// An existing file is not downloaded again, so a changed image on the server only
			// replaces the local copy if it arrives under a new file name.
			if (!file.exists()) {
				DownloadManager downloadManager;
				downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(strUrl));
				request.setDestinationUri(Uri.fromFile(file));
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				downloadManager.enqueue(request);
			}
		} catch (Exception e) {
		}
	}
}
