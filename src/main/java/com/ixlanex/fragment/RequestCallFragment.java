/*
 * Shows a screen with four call buttons, tagged 1 to 4, and a header that also carries tag 1; each
 * starts a Skype call through SkypeHelper once the user has ticked the terms checkbox. One click
 * listener serves all five views: it shows a prompt when the box is unticked and ignores clicks
 * less than 1500 ms after the last accepted one. Tags 2 to 4 call at once. Tag 1 first sends a
 * request through AQuery, and RequestCallback handles the reply by reading and writing this
 * fragment's package-private fields (settings, prefs, progressDialog, paymentDialog, retryCount,
 * callPending) and then calling startCall. onResume opens the rating screen after a call that
 * RequestCallback marked as pending.
 */
package com.ixlanex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.androidquery.AQuery;
import com.ixlanex.activity.R;
import com.ixlanex.activity.RatingActivity;
import com.ixlanex.api.WsUrlBuilder;
import com.ixlanex.dialog.TermsDialog;
import com.ixlanex.partner.SkypeHelper;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;
import com.ixlanex.view.RatioImageView;
import com.ixlanex.view.RatioRelativeLayout;

import java.io.File;

import org.json.JSONObject;

public final class RequestCallFragment extends Fragment {
	
	private RatioImageView btnCallProvider;
	private RatioImageView btnCallSchedule;
	private RatioImageView btnCallMedicalAssistant;
	private RatioImageView btnCallBilling;
	private RatioRelativeLayout headerContainer;
	
	private RatioImageView imgHeader;
	/**
	 * The checked state of this box decides whether a click places a call or shows agreeDialog.
	 */
	CheckBox agreeCheckBox;
	Button termsButton;
	TermsDialog termsDialog;
	
	AlertDialog agreeDialog;
	/**
	 * RequestCallback shows this dialog when the returned user must pay.
	 */
	AlertDialog paymentDialog;
	
	/**
	 * Sends the tag 1 status request, and RequestCallback reuses it for retries.
	 */
	AQuery httpClient;
	ProgressDialog progressDialog;

	/**
	 * Together with clickInterval these timestamps debounce clicks; lastClickTime moves only when
	 * a click is accepted.
	 */
	long lastClickTime;
	long clickTime;
			
	private SkypeHelper callHelper = SkypeHelper.getInstance();
	
	public static RequestCallFragment newInstance(int position) {
		RequestCallFragment f = new RequestCallFragment();
		Bundle args = new Bundle();
		args.putInt("TestFragment:Position", position);
		f.setArguments(args);
		return f;
	}

	private View rootView;

	private View.OnClickListener callClickListener;
	private Intent ratingIntent;
	
	/**
	 * RequestCallback sets this only when the provider call is allowed, and onResume clears it
	 * while opening the rating screen.
	 */
	boolean callPending = false;
	
	AppConfig settings = AppConfig.getInstance();
	PartnerHelper prefs = PartnerHelper.getInstance();
	private boolean agreed = false;
	
	/**
	 * Counts null responses in a row across RequestCallback instances, and is reset to 0 on
	 * success or after the retries run out.
	 */
	int retryCount = 0;

	/**
	 * Milliseconds that must pass between two accepted clicks.
	 */
	private final int clickInterval = 1500;
	/**
	 * Resolves the path under settings.externalStorageDir and shows the scaled bitmap from prefs
	 * on the view. An empty path, a missing file or a null bitmap leaves the view's current image
	 * in place.
	 */
	private void loadImage(int viewId, String imagePath){
    	
        File f = new File(settings.externalStorageDir, imagePath);
        
        if(!imagePath.equals("")){
	        if(f.exists()){
	        	
	        	Bitmap bitmap = prefs.decodeScaledBitmap(f);
	        	if(bitmap != null){
	        		
		            RatioImageView imgView = (RatioImageView) rootView
		                    .findViewById(viewId);
		            imgView.setImageBitmap(bitmap);
	        	}
	        }
        }
    }
	
	/**
	 * Tag 1 only places a call while settings.providerCallAllowed is true. Tags 2 to 4, and unknown
	 * tags, always call. Unknown tags use the phoenix key.
	 */
	final void startCall(int skypeNum) {
		
		// doCall starts true and is cleared only for tag 1 while providerCallAllowed is false.
		boolean doCall = true;
		if (!settings.providerCallAllowed) {
			if (skypeNum==1) {
				doCall = false;
			}
		}
		
		if (doCall) {
			switch(skypeNum) {
			case 1:
				callHelper.callSkype(getActivity(), AppConfig.phoenixKey);
				break;
			case 2:
				callHelper.callSkype(getActivity(), AppConfig.schedulerKey);
				break;
			case 3:
				callHelper.callSkype(getActivity(), AppConfig.assistantKey);
				break;
			case 4:
				callHelper.callSkype(getActivity(), AppConfig.paymentKey);
				break;
			default:
				callHelper.callSkype(getActivity(), AppConfig.phoenixKey);
				break;
			}
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		if (getArguments() != null)
			position = getArguments().getInt("TestFragment:Position", 0);
	}
	
	private int position = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflates with the activity's inflater rather than the one passed in.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.request_fragment, container, false);


		// Both times start at view creation, so a click within 1500 ms of it is ignored: a click
		// 1000 ms later gives 1000 < 1500.
		clickTime = System.currentTimeMillis();
		lastClickTime = clickTime;
		
		try {
			
			termsDialog = new TermsDialog(getActivity());
			
			ratingIntent = new Intent(getActivity(), RatingActivity.class);
			
			progressDialog = new ProgressDialog(getActivity());
	        progressDialog.setMessage(getResources().getString(R.string.str_loading));
	
	        progressDialog.setCancelable(true);
			
			// The client is created only once and kept when the view is built again.
			if (null == httpClient) {
				httpClient = new AQuery(getActivity());
			}
	        
			termsButton = (Button) rootView.findViewById(R.id.btnTermsCondition);
	        
			// This dialog only has a cancel button, so the user must tick the checkbox to go on.
			agreeDialog = new AlertDialog.Builder(this.getActivity())
					.setMessage(this.getString(R.string.dlg_agree_tos_check))
					.setNegativeButton(this.getString(R.string.button_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int v) {
									dialog.dismiss();
								}

							}).create();
			
			imgHeader = (RatioImageView) rootView.findViewById(R.id.imgHeader);
			imgHeader.setRatio(1080.0f, 720.0f);

			headerContainer = (RatioRelativeLayout) rootView.findViewById(R.id.header_container);	
			headerContainer.setRatio(1080.0f, 720.0f);
			// With tag "1", tapping the header takes the same checked path as the provider button.
			headerContainer.setTag("1");
			
			agreeCheckBox = (CheckBox) rootView.findViewById(R.id.chk_agree_tos);
			
			String prefID = settings.keyagree;
			// Agreement is read from the boolean preference under settings.keyagree, false when it
			// was never saved.
			agreed = prefs.getBooleanPref(prefID, getActivity(), false);												
			
			agreeCheckBox.setChecked(agreed);
			
			// On an earlier agreement the box stays checked, so clicks pass the gate while the box
			// and terms button are hidden.
			if(agreed){
				agreeCheckBox.setEnabled(false);
				agreeCheckBox.setVisibility(CheckBox.GONE);
				
				termsButton.setVisibility(Button.GONE);
			}
			
			// Each button keeps a 1072 by 160 width-to-height ratio.
			float btnMaxWidth = 1072.0f;
			float btnMaxHeight = 160.0f;
			btnCallProvider = (RatioImageView) rootView.findViewById(R.id.btn_call_provider);
			btnCallProvider.setRatio(btnMaxWidth, btnMaxHeight);
			btnCallProvider.setTag("1");
			
			btnCallSchedule = (RatioImageView) rootView.findViewById(R.id.btn_call_schedule);
			btnCallSchedule.setRatio(btnMaxWidth, btnMaxHeight);
			btnCallSchedule.setTag("2");
			
			btnCallMedicalAssistant = (RatioImageView) rootView.findViewById(R.id.btn_call_medical_assitant);
			btnCallMedicalAssistant.setRatio(btnMaxWidth, btnMaxHeight);
			btnCallMedicalAssistant.setTag("3");
			
			btnCallBilling = (RatioImageView) rootView.findViewById(R.id.btn_call_billing);
			btnCallBilling.setRatio(btnMaxWidth, btnMaxHeight);
			btnCallBilling.setTag("4");
			
            // Provider calls are allowed again each time the view is built, after RequestCallback
            // may have turned them off.
            settings.providerCallAllowed = true;

        	callClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// An unticked box only shows agreeDialog, and only when it is not already
					// showing.
					if(!agreeCheckBox.isChecked()){
						
						if(agreeDialog != null && !agreeDialog.isShowing()){
							
							agreeDialog.show();
						}
					}
					else {
						
						// Tags are the strings "1" to "4" set above, parsed back to int.
						int tag = Integer.parseInt(v.getTag().toString());
						
						clickTime = System.currentTimeMillis();
						// Example: after an accepted click at t=0, a click at t=1000 is dropped
						// and one at t=1600 is accepted and becomes the new lastClickTime.
						if ((clickTime - lastClickTime) >= clickInterval) {
							
							lastClickTime = clickTime;
							
							if (tag>1) {
								// call directly
								startCall(tag);
							}
							else {
								// check the user's status first, then call
								String url = WsUrlBuilder.buildAddUserUrl(settings.savedCode);

								
								// Cleared before the request so that startCall(1) in
								// RequestCallback places a call only if the response sets the flag
								// true again.
								settings.providerCallAllowed = false;
		
		    					if (progressDialog!=null 
		    					 && !progressDialog.isShowing()) {
		    						progressDialog.show();
		    					}
		    				
								// The callback gets this fragment and the tag so it can change the
								// fragment's state and call startCall(tag) when the reply arrives.
								httpClient.ajax(url, JSONObject.class, new RequestCallback(RequestCallFragment.this, tag));
							}
						}
					}
				}
	        };        
        
			
			// The payment dialog only informs; its OK button just dismisses it.
			AlertDialog.Builder paymentDialogBuilder = new AlertDialog.Builder(getActivity());
			paymentDialogBuilder.setMessage(getActivity().getResources().getString(R.string.msg_payment_for_call));   	
			paymentDialogBuilder.setPositiveButton(getActivity().getResources().getString(R.string.button_ok),
	                new DialogInterface.OnClickListener() {
	                    
		                @Override
		                @SuppressWarnings("unused")
	                    public void onClick(final DialogInterface dialog, final int which) {
		                	dialog.dismiss();
		                }
		            } );
		        
        	paymentDialog = paymentDialogBuilder.create();
			
			// set images
	        loadImage(R.id.imgHeader, settings.requestHeaderFile);
	        // Each button image is swapped for its stored file when loadImage finds one.
	        loadImage(R.id.btn_call_provider, settings.providerButtonFile);
	        loadImage(R.id.btn_call_schedule, settings.scheduleButtonFile);
	        loadImage(R.id.btn_call_medical_assitant, settings.assistantButtonFile);
	        loadImage(R.id.btn_call_billing, settings.billingButtonFile);
	        
	        btnCallProvider.setOnClickListener(callClickListener);
	        btnCallSchedule.setOnClickListener(callClickListener);
	        btnCallMedicalAssistant.setOnClickListener(callClickListener);
	        btnCallBilling.setOnClickListener(callClickListener);
	        
	        headerContainer.setOnClickListener(callClickListener);
		
	        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					// Every change is saved. Ticking the box disables and hides it, so it cannot
					// be unticked again from this screen.
					prefs.setBooleanPref(settings.keyagree, getActivity(), isChecked);
	                
					if (isChecked) {
						// disable, hide checkbox
	                    buttonView.setEnabled(false);
	    				agreeCheckBox.setVisibility(CheckBox.GONE);
	    				termsButton.setVisibility(Button.GONE);
	
	    				// The terms dialog opens right after agreement, and the terms button opens
	    				// it again while the box is unticked.
	    				termsDialog.show();
	                } 
				}
		    });
	        
	        termsButton.setOnClickListener(new View.OnClickListener(){
	        	@Override
	        	public void onClick(View v) {
	
					termsDialog.show();	        		
	        	}
	        });	
		}
		catch(Exception e) {
		}
		
		return rootView;
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs when the user comes back after a call allowed by RequestCallback. callPending is
		// cleared first so later resumes do not open the rating screen again.
		if(callPending && settings.ratingEnabled){
			
			callPending = false;
			
			startActivity(ratingIntent);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the position under the same key that newInstance and onCreate use.
		outState.putInt("TestFragment:Position", position);
	}
}
