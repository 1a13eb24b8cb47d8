/*
 * Handles the AQuery reply to the status request sent before a tag 1 call. A null JSON body
 * triggers a new request with a fresh callback, up to three retries counted on the fragment, and
 * after that an error status shows and the count resets. With a body it parses the user, stores
 * the user type and dismisses the progress dialog. On HTTP 200 it logs out a user with an empty
 * identity, shows the payment dialog when payment is due, or allows the call and marks it pending,
 * then calls startCall(tag). Any other code turns provider calls off and shows the status.
 */
package com.ixlanex.fragment;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;
import com.ixlanex.api.UserJsonParser;
import com.ixlanex.api.WsUrlBuilder;
import com.ixlanex.model.OrderRecord;

import org.json.JSONObject;

final class RequestCallback extends AjaxCallback<JSONObject> {
	/**
	 * The callback changes the fragment's package-private fields directly, so it needs this
	 * reference.
	 */
	final RequestCallFragment fragment;
	private final int tag;

	RequestCallback(RequestCallFragment fragment, int tag) {
		super();
		this.fragment = fragment;
		this.tag = tag;
	}


	@Override
	public void callback(String url, JSONObject json, AjaxStatus response) {
		
		// Cleared at the start so that only the allowed branch below leaves a call pending for
		// onResume.
		fragment.callPending = false;
		
		if (null == json) {
			
			// handle retry request code 3 times
			if (fragment.retryCount < 3) {
				// The count lives on the fragment because every retry creates a new callback: null
				// replies raise it to 1, 2 and 3, and a fourth null reply goes to the error
				// branch.
				fragment.retryCount++;
				
					if (tag>1) {
						// call directly
						fragment.startCall(tag);
					}
					else {
						// check the user's status first, then call
						String url1 = WsUrlBuilder.buildAddUserUrl(fragment.settings.savedCode);
						fragment.settings.providerCallAllowed = false;

	    					if (fragment.progressDialog!=null 
	    					 && !fragment.progressDialog.isShowing()) {
	    						fragment.progressDialog.show();
	    					}

						fragment.httpClient.ajax(url1, JSONObject.class, new RequestCallback(fragment, tag));
					}
			}
			else {
				

				// After the third retry fails, the error shows and the progress dialog is closed.
				fragment.prefs.showCodeStatus(fragment.getActivity(), response, fragment.getString(R.string.dlg_call_code_get_error));
				
				if(fragment.progressDialog != null && fragment.progressDialog.isShowing()){
					fragment.progressDialog.dismiss();
				}
				
				fragment.retryCount = 0;
			}
		}
		else {
			
			// reset retry count
			fragment.retryCount = 0;
			
			// Turns the JSON body into the user record whose type and flags drive the branches
			// below.
			OrderRecord user = UserJsonParser.parseUser(json);
			
			Context activity = fragment.getActivity();
			// The user type is kept in the package-named preferences under "keyusertype".
			activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putInt("keyusertype", user.getUserType()).commit();
			
			if(fragment.progressDialog != null && fragment.progressDialog.isShowing()){
				fragment.progressDialog.dismiss();
			}

			// Only HTTP 200 leads to the user checks. Any other code turns provider calls off and
			// shows the status.
			if (response.getCode() == 200) {
				
				if (user != null) {
					
					// An empty identity clears the saved key code, finishes the activity, restarts
					// MainActivity and shows the invalid-code toast.
					if(user.isIdentityEmpty()){
						
						fragment.settings.providerCallAllowed = false;							
						fragment.prefs.saveKeyCode(fragment.getActivity(), "");
						fragment.getActivity().finish();
						fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
						Toast.makeText(fragment.getActivity(), R.string.dlg_call_code_invalid, Toast.LENGTH_LONG).show();											
					}
					else if(user.mustPay()){

						// A user who must pay gets the payment dialog, unless it is showing or the
						// activity is finishing, and providerCallAllowed stays false so
						// startCall(1) places no call.
						fragment.settings.providerCallAllowed = false;

						if(fragment.paymentDialog != null && !fragment.paymentDialog.isShowing() && !fragment.getActivity().isFinishing()){
							fragment.paymentDialog.show();	
						}
					}
					else{
						// Only this branch allows the provider call and marks it pending, so
						// onResume can open the rating screen after the call.
						fragment.settings.providerCallAllowed = true;	
						fragment.callPending  = true;
					}
				}	
				
				// Runs after every branch above. A tag 1 call only happens when providerCallAllowed was
				// just set true.
				fragment.startCall(tag);
				
			}else{
				fragment.settings.providerCallAllowed = false;						
				fragment.prefs.showCodeStatus(fragment.getActivity(), response, fragment.getString(R.string.dlg_call_code_get_error));
			}	
			
		}
	}
}
