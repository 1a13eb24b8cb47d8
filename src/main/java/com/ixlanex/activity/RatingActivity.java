/*
 * Shows whom the last recorded Skype call went to and when, lets the user pick stars, and posts
 * them with the call details to the service's ws-rating endpoint. The callee, date and start
 * timestamp come from AppConfig. The duration is fixed when the screen is created, and the rating
 * is added only at the click.
 */
package com.ixlanex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixlanex.util.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Rates the Skype call that SkypeHelper recorded, sends the rating to the service, then closes.
 */
public class RatingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rating);
		AppConfig settings = AppConfig.getInstance();

		((TextView) findViewById(R.id.txvRatingCallee)).setText(settings.lastCallee);
		((TextView) findViewById(R.id.txvRatingDate)).setText(settings.lastCallDate);
		final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// Final so the click listener can add the last key to the same map before the post.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("skype_name", settings.lastCallee);
		params.put("call_date", settings.lastCallDate);
		// The call ended when the user came back from Skype, which opened this screen.
		params.put("duration", (System.currentTimeMillis() - settings.lastTimestamp) / 1000);

		findViewById(R.id.btnSendRating).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rounds the bar's float to an int; for example, 3.5 stars is sent as 4.
				params.put("rating", Math.round(ratingBar.getRating()));
				new AQuery(RatingActivity.this).ajax(AppConfig.getInstance().serviceUrl + "ws-rating",
						params, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object, AjaxStatus status) {
								// Closes the screen in every case, because the answer and the
								// status are never read.
								finish();
							}
						});
			}
		});
	}
}
