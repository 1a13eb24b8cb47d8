/*
 * Title-less dialog that loads the app's bundled terms-and-conditions HTML from the assets folder
 * into a WebView with JavaScript enabled; its OK button dismisses it.
 */
package com.ixlanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlanex.activity.R;

public final class TermsDialog extends Dialog {
	
	private final String url = "file:///android_asset/telemedicine_term_and_condition.html";

	public TermsDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_terms_and_conditions);

		Button dialogButton = (Button) findViewById(R.id.btn_dlg_TermOk);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		webView = (WebView) findViewById(R.id.webTermsAndConditions);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	private WebView webView;
}
