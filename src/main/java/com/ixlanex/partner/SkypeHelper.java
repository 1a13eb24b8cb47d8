/*
 * Starts a Skype video call to a given Skype name and records details of that call in the shared
 * AppConfig instance. callSkype first reads the device's Skype account and checks that the Skype
 * package is installed. If it is missing, the store page opens and no call is recorded. Otherwise
 * the callee, a formatted call time and a millisecond timestamp are stored, and the Skype main
 * activity is launched with a skype: URI. ratingEnabled ends true only when Skype is installed and
 * an account exists.
 */
package com.ixlanex.partner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.ixlanex.activity.R;
import com.ixlanex.util.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class SkypeHelper {
    private static SkypeHelper instance                 = null;
	/**
	 * Set to the current time by each call before it is recorded in lastCallDate.
	 */
	private final Date callDate                         = new Date();
    /**
     * "HH" is the 24-hour clock, so 13:05 and 01:05 stay apart.
     */
    private final SimpleDateFormat dateFormat           = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private AppConfig callState                         = AppConfig.getInstance();

    /**
     * Lazily creates the single instance on first use; callDate and dateFormat are reused by every
     * call through it.
     */
    public static SkypeHelper getInstance()
    {
        if(instance == null)
            instance = new SkypeHelper();

        return instance;
    }

    private static boolean isSkypeInstalled(Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only way this returns false.
            pm.getPackageInfo("com.skype.raider", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    public static String getSkypeName( Context context ) {
        try {
            // Returns the name of the first account of the Skype contacts-sync type. With no such
            // account, get(0) throws and the catch returns an empty string.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.skype.contacts.sync");
            List<String> possibleEmails = new LinkedList<String>();
            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }
            return possibleEmails.get(0);

        } catch (Exception ex) {
        }
        return "";
    }


	public void callSkype( Context context, String skypeName ) {

        String skypeNameFrom = SkypeHelper.getSkypeName(context);
        // Starts as true and is cleared below when Skype is missing or no account exists. An
        // exception caught at the end leaves whatever value was set before it.
        callState.ratingEnabled = true;

        try {

            boolean isInstalled = SkypeHelper.isSkypeInstalled(context);

            // Skype missing: open its store page
            if (!isInstalled) {
                Toast.makeText( context, context.getResources().getString(R.string.msg_skype_not_install), Toast.LENGTH_LONG).show();
                Uri skypeUri = Uri.parse("market://details?id=com.skype.raider");
                Intent skypeInstallIntent = new Intent(Intent.ACTION_VIEW, skypeUri);
                skypeInstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(skypeInstallIntent);

                callState.ratingEnabled = false;
            }
            else {
                // No Skype account on the device; the call is still started
                if (skypeNameFrom.equals("")) {
                    Toast.makeText( context, context.getResources().getString(R.string.msg_skype_account_not_found), Toast.LENGTH_LONG).show();

                    callState.ratingEnabled = false;
                }

                callState.lastCallee = skypeName;
                // The formatted date and lastTimestamp each read the clock separately, so they can
                // differ by a few milliseconds.
                callDate.setTime(System.currentTimeMillis());
                callState.lastCallDate = dateFormat.format(callDate);
                callState.lastTimestamp = System.currentTimeMillis();

                // For a callee "abc" the URI is "skype:abc?call&video=true"; setClassName sends it
                // to Skype's main activity rather than to any app that handles the scheme.
                String skypeURI = String.format("skype:%s?call&video=true", skypeName);

                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setClassName("com.skype.raider","com.skype.raider.Main");
                myIntent.setData(Uri.parse(skypeURI));
                context.startActivity(myIntent);
            }
        }
        catch(Exception ex) {
        }
	}


}
