/*
 * Home page fragment that requires an access code before a call. Tapping Call Now checks a saved
 * code with the server through addUser. With no saved code it opens a call dialog, where the user
 * either enters a 4 to 6 character code, also checked by addUser, or asks the server for a new one
 * through generateCode. Either success ends in finishWithCode, which saves the code, sets
 * AppConfig.providerCallAllowed and restarts MainActivity. The code field, the two retry counters,
 * the debounce timestamps and one ProgressDialog are shared by the dialog's listeners and the
 * network callbacks.
 */
package com.ixlanex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;
import com.ixlanex.api.UserJsonParser;
import com.ixlanex.api.WsUrlBuilder;
import com.ixlanex.partner.SkypeHelper;
import com.ixlanex.model.OrderRecord;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;
import com.ixlanex.view.RatioImageView;
import com.ixlanex.view.RatioRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HomeFragment extends Fragment {

	// page position from the arguments
	private int position = 0;
	AQuery ajaxQuery;

	PartnerHelper util = PartnerHelper.getInstance();
	/**
	 * The code that addUser sends. Empty means none is known, which makes Call Now open the dialog
	 * instead of calling the server.
	 */
	String code = "";
	AppConfig settings = AppConfig.getInstance();

	private View view;
	Dialog callDialog;
	EditText codeInput;
	private View.OnClickListener callNowClickListener = null;
	/**
	 * Request body for generateCode, filled once in onCreateView with the device account name and,
	 * when known, the Skype name.
	 */
	Map<String, Object> params = new HashMap<String, Object>();
	private RatioImageView callNowButton;
	private RatioImageView averageButton;
	private RatioImageView satisfactionButton;
	private RatioImageView issuesResolveButton;
	private RatioImageView headerImage;
	private RatioRelativeLayout headerContainer;
	private LinearLayout skypeLayout;
	private LinearLayout codeLayout;
	private ImageButton callButton;
	ImageButton getCodeButton;

	// use for enhance loading
	ProgressDialog progressDialog;

	// avoid clicking twice
	private long lastClickTime, clickTime;

	// avoid clicking twice
	private final int clickIntervalMs = 1500;

	/**
	 * create a new instance of HomeFragment
	 */
	public static HomeFragment newInstance(int position) {
		HomeFragment f = new HomeFragment();
		Bundle args = new Bundle();
		args.putInt("TestFragment:Position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			position = getArguments().getInt("TestFragment:Position", 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LayoutInflater li = LayoutInflater.from(getActivity());
		View v = li.inflate(R.layout.home, container, false);

		// The call and generate buttons in the dialog share these timestamps. A tap on either is
		// ignored until 1500 ms after view creation, or after the last accepted tap on either one.
		clickTime = System.currentTimeMillis();
		lastClickTime = clickTime;

		view = v;

		// Any exception in setup is swallowed and the view is still returned, which can leave
		// callDialog null or the buttons unwired.
		try {
			
			params.put("email_address", util.getGoogleAccountName(getActivity()));
			if (SkypeHelper.getSkypeName(getActivity()) == null) {
				if (SkypeHelper.getSkypeName(getActivity()) != null
						&& !SkypeHelper.getSkypeName(getActivity()).equals("")) {
					params.put("skype_name", SkypeHelper.getSkypeName(getActivity()));
				}
			} else {
			  params.put("skype_name", SkypeHelper.getSkypeName(getActivity()));
			}

			ajaxQuery = new AQuery(getActivity(), view);

			// init buttons
			callNowButton = (RatioImageView) view.findViewById(R.id.btn_callnow);
			callNowButton.setRatio(1072, 160);

			averageButton = (RatioImageView) view.findViewById(R.id.btn_average);
			averageButton.setRatio(1072, 160);

			satisfactionButton = (RatioImageView) view.findViewById(R.id.btn_satisfaction);
			satisfactionButton.setRatio(1072, 160);

			issuesResolveButton = (RatioImageView) view.findViewById(R.id.btn_issus_resolve);
			issuesResolveButton.setRatio(1072, 160);

			headerImage = (RatioImageView) view.findViewById(R.id.imgHeader);
			headerImage.setRatio(1080, 720);

			headerContainer = (RatioRelativeLayout) view.findViewById(R.id.header_container);
			headerContainer.setRatio(1080, 720);

			// get Code
			code = util.getKeyCode(getActivity());

			callNowClickListener = new View.OnClickListener() {

				public void onClick(View v) {
					if (!code.equals("")) {
						addUser();// Call Now
					} else {
						// callDialog is normally built by the initCallDialog call below; this
						// check covers the case where setup stopped before reaching it.
						if (callDialog == null) {
							initCallDialog();
						}
						if (!callDialog.isShowing()) {
							callDialog.show();
						}
					}
				}
			};

			final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
			b.setMessage(getActivity().getResources().getString(R.string.msg_payment_for_call));
			b.setPositiveButton( getActivity().getResources().getString(R.string.button_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

			initCallDialog();
			callNowButton.setOnClickListener(callNowClickListener);
			if (callDialog != null) {
				callDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling clears both the typed text and the code, so the next Call Now
						// tap shows the dialog again rather than resending a code.
						codeInput.setText("");
						code = "";
						if (callDialog.isShowing()) {
							callDialog.cancel();
						}
					}
				});
			}

		} catch (Exception e) {
		}

		return v;
	}

	void initCallDialog() {
		// Each call replaces progressDialog, so a dialog built lazily from Call Now also gets a
		// fresh progress dialog.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getResources().getString(R.string.str_loading));
		progressDialog.setCancelable(true);

		// setup dialog
		callDialog = new Dialog(getActivity());
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.dialog_call);

		// init view
		RatioImageView headerImage = (RatioImageView) callDialog.findViewById(R.id.imgHeader);
		headerImage.setRatio(1000, 666);
		RatioRelativeLayout headerContainer = (RatioRelativeLayout) callDialog.findViewById(R.id.header_container);
		headerContainer.setRatio(1000, 666);

		// init dialog views
		callButton = (ImageButton) callDialog.findViewById(R.id.btnCall);
		getCodeButton = (ImageButton) callDialog.findViewById(R.id.btnGetCode);
		codeInput = (EditText) callDialog.findViewById(R.id.edtEnterCode);
		skypeLayout = (LinearLayout) callDialog.findViewById(R.id.lnearCallSkype);
		codeLayout = (LinearLayout) (callDialog.findViewById(R.id.lnearCode));
		// providerCallAllowed is set whenever a code is already known when the dialog is built.
		if (!code.equals("")) {
			settings.providerCallAllowed = true;
		}

		// init clicking
		skypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// enter code
		callButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clickTime = System.currentTimeMillis();

				if (clickTime - lastClickTime >= clickIntervalMs) {
					// hide keyboard
					String code = codeInput.getText().toString().trim();
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(getActivity(), R.string.dlg_call_no_code, Toast.LENGTH_SHORT).show();
					} else if (code.length() >= 4 && code.length() <= 6) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);

						if (progressDialog != null && !progressDialog.isShowing()) {
							progressDialog.setMessage(getResources().getString(R.string.str_loading));
							progressDialog.show();
						} else {
							progressDialog.dismiss();
						}

						HomeFragment.this.code = code;
						lastClickTime = clickTime;

						addUser();// check the entered code
					} else {
						Toast.makeText(getActivity(),
										R.string.dlg_call_code_length_error,
										Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		// generate new Code
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTime = System.currentTimeMillis();

				if (clickTime - lastClickTime >= clickIntervalMs) {
					// lastClickTime moves before the request, so further taps on either dialog
					// button within 1500 ms are ignored while the code is generated.
					lastClickTime = clickTime;
					generateCode();
				}
			}
		});

		callDialog.setCanceledOnTouchOutside(false);
	}

	int codeRetryCount = 0;

	private void addUser() {
		// Uses the code field as it stands: either the code entered in the dialog or the saved one
		// from onCreateView.
		String url = WsUrlBuilder.buildAddUserUrl(code);
		ajaxQuery.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus response) {
						// The flag is cleared on every response and is set again only through
						// finishWithCode.
						settings.providerCallAllowed = false;
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						if (object == null) {
							// A null object means no JSON arrived. The request is retried until
							// codeRetryCount reaches 3, so up to four requests are made; then the
							// error is shown and the counter is reset for the next attempt.
							if (codeRetryCount < 3) {
								codeRetryCount++;
								addUser();
							} else {
								util.showCodeStatus(getActivity(), response,
										getString(R.string.dlg_call_code_get_error));

								codeRetryCount = 0;
							}

						} else {
							codeRetryCount = 0;
							if (response.getCode() == 200) {
								OrderRecord orderRecord = UserJsonParser.parseUser(object);
								// A 200 response whose parsed record has no identity means the
								// server rejected the code.
								if (orderRecord.isIdentityEmpty()) {
									settings.providerCallAllowed = false;
									Toast.makeText(getActivity(), R.string.dlg_call_code_invalid, Toast.LENGTH_LONG).show();
								} else {
									if (callDialog != null && callDialog.isShowing()) {
										callDialog.dismiss();
									}

									// The code saved is the one from the parsed server record, not
									// the typed string.
									finishWithCode(orderRecord.getCode());
								}
							} else {
								settings.providerCallAllowed = false;
								util.showCodeStatus( getActivity(), response, getString(R.string.dlg_call_code_get_error));
							}

							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
	}

	// finish with current code
	private void finishWithCode(String code) {
		// The saved code is what getKeyCode returns to later instances of this fragment, so their
		// Call Now goes straight to addUser.
		settings.providerCallAllowed = true;

		// save current code
		util.saveKeyCode(getActivity(), code);
		getActivity().finish();
		startActivity(new Intent(getActivity(), MainActivity.class));
	}

	int generateRetryCount = 0;

	// auto-generate new code
	private void generateCode() {
		// The progress dialog is shown only if it is not already visible, so each retry reuses the
		// one already on screen.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog
					.setMessage(getResources().getString(R.string.str_generating));
			progressDialog.show();
		}

		// Sends the email and Skype parameters collected in onCreateView; the callback expects a
		// code key in the JSON reply.
		ajaxQuery.ajax(settings.serviceUrl + "code_controller/check/", params,
				JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus response) {
						if (object == null) {
							// Same retry rule as addUser: three retries on a null object, four
							// requests in all, then the error and a counter reset.
							if (generateRetryCount < 3) {
								generateRetryCount++;
								generateCode();
							} else {
								getCodeButton.setEnabled(true);

								util.showCodeStatus(getActivity(), response,
										getString(R.string.dlg_call_code_get_error));

								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}

								generateRetryCount = 0;
							}
						} else {
							getCodeButton.setEnabled(true);
							generateRetryCount = 0;

							if (progressDialog != null
									&& progressDialog.isShowing()
									&& !getActivity().isFinishing()) {
								progressDialog.dismiss();
							}

							try {
								String code = object.getString("code");
								// A missing code key throws and an empty code is rejected; both
								// show the same error toast.
								if (!code.equals("")) {
									finishWithCode(code);
								} else {
									Toast.makeText(getActivity(), getResources().getString(R.string.dlg_generate_code_get_error), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),getResources().getString(R.string.dlg_generate_code_get_error),
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});

		
	}

	@Override
	public void onDestroy() {
		// The dialogs are dismissed before the fragment is destroyed so they do not outlive the
		// activity window.
		if (callDialog != null && callDialog.isShowing()) {
			callDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TestFragment:Position", position);
	}
}
