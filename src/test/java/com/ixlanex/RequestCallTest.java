/*
 * Exercises MainActivity's request-call buttons under Robolectric: the terms-agreement gate, Skype
 * calls to the scheduler and the provider, the payment check, rating after a call, clearing an
 * unknown code, and the store fallback. openPage stores the agreement flag and the call code
 * through PartnerHelper before startApp, so the new activity reads them as it starts. installSkype
 * registers the com.skype.raider package, and optionally an account, with the shadow package and
 * account managers. The inherited service field answers the app's requests and records paths and
 * ratings; markPaid must be called before the page opens.
 */
package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RatingBar;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;
import com.ixlanex.activity.RatingActivity;
import com.ixlanex.dialog.TermsDialog;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RequestCallTest extends AppTestCase {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The package alone lets a call start; the account of type com.skype.contacts.sync decides
     * whether the call is later rated, as the test without an account shows.
     */
    private void installSkype(boolean withAccount) {
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        shadowOf(app.getPackageManager()).installPackage(skype);
        if (withAccount) {
            shadowOf(AccountManager.get(app)).addAccount(new Account("me.on.skype", "com.skype.contacts.sync"));
        }
    }

    /** Opens the request-call page, agreed to the terms beforehand when asked, with this saved code. */
    private void openPage(boolean agreed, String code) throws Exception {
        // Saved before startApp so the freshly created activity sees both values; an empty code
        // means no saved code.
        PartnerHelper.getInstance().setBooleanPref(AppConfig.getInstance().keyagree, app, agreed);
        PartnerHelper.getInstance().saveKeyCode(app, code);
        controller = startApp();
        main = controller.get();
        waitOutTapInterval();
    }

    private void tap(int button) {
        main.findViewById(button).performClick();
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertSkypeCall(Intent intent, String skypeName) {
        // A call intent targets com.skype.raider.Main with a skype: URI that asks for a video call
        // to the given name.
        assertEquals("com.skype.raider.Main", intent.getComponent().getClassName());
        assertEquals("skype:" + skypeName + "?call&video=true", intent.getDataString());
    }

    /** A paid user taps the provider button, with Skype installed; the call reaches the provider. */
    private void callProviderAsPaidUser(boolean skypeAccount) throws Exception {
        installSkype(skypeAccount);
        // Must come before openPage, because the service reports must_pay false only for codes
        // already in its paid set when add-user is answered.
        service.markPaid("4821");
        openPage(true, "4821");
        tap(R.id.btn_call_provider);
        // The provider call waits on a network round trip, so this polls until an activity is
        // started instead of asserting at once.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertSkypeCall(nextStarted(), AppConfig.phoenixKey);
    }

    @Test
    public void withoutTheAgreementACallButtonOnlyAsksForIt() throws Exception {
        installSkype(true);
        openPage(false, "4821");
        // Both buttons are tapped, and each only raises the agree-to-terms alert; neither starts
        // an activity.
        tap(R.id.btn_call_schedule);
        tap(R.id.btn_call_provider);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.dlg_agree_tos_check), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(nextStarted());
        // Gives any background request time to reach the service before checking that /ws-add-user
        // was never requested.
        Thread.sleep(200);
        assertTrue(!service.requests.contains("/ws-add-user"));
    }

    @Test
    public void agreeingShowsTheTermsAndIsRememberedOnTheNextStart() throws Exception {
        openPage(false, "");
        ((CheckBox) main.findViewById(R.id.chk_agree_tos)).setChecked(true);
        TermsDialog terms = (TermsDialog) ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        WebView page = (WebView) terms.findViewById(R.id.webTermsAndConditions);
        assertEquals("file:///android_asset/telemedicine_term_and_condition.html", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("telemedicine_term_and_condition.html").close();
        // OK closes the dialog and saves the agreement, so a MainActivity built from scratch hides
        // both the checkbox and the terms button.
        terms.findViewById(R.id.btn_dlg_TermOk).performClick();
        assertTrue(!terms.isShowing());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, restarted.findViewById(R.id.chk_agree_tos).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.btnTermsCondition).getVisibility());
    }

    @Test
    public void buttonTwoCallsTheSchedulerOnSkype() throws Exception {
        installSkype(true);
        openPage(true, "");
        tap(R.id.btn_call_schedule);
        assertSkypeCall(nextStarted(), AppConfig.schedulerKey);
    }

    @Test
    public void anAfternoonCallRecordsItsOwnTimeOnA24HourClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Picks a zone whose local hour is 15. At 20 UTC, 15-20=-5 and floorMod gives 19, which is
        // above 14 and becomes -5, so UTC-5 shows 15:00. At 09 UTC the offset is simply 6.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            installSkype(true);
            openPage(true, "");
            // Cut to whole seconds because lastCallDate has none; a 12-hour hour field would parse
            // 15:00 as 03:00 and fall outside this window.
            long before = new Date().getTime() / 1000 * 1000;
            tap(R.id.btn_call_schedule);
            long noted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(AppConfig.getInstance().lastCallDate).getTime();
            assertTrue(AppConfig.getInstance().lastCallDate, before <= noted && noted <= new Date().getTime());
        } finally {
            // Restores the default zone even on failure, so later tests keep their own.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anUnpaidUserGetsThePaymentDialogAndCallsNobody() throws Exception {
        installSkype(true);
        openPage(true, "4821");
        tap(R.id.btn_call_provider);
        String payment = app.getString(R.string.msg_payment_for_call);
        // The payment alert appears only after add-user answers must_pay true, so this waits for
        // that exact message.
        waitFor(() -> payment.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void aPaidUserCallsTheProviderThenRatesTheCall() throws Exception {
        callProviderAsPaidUser(true);

        // Pausing and resuming, as on returning from the call, is what makes the activity start
        // RatingActivity.
        controller.pause().resume();
        Intent rating = nextStarted();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        RatingActivity rate = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.btnSendRating).performClick();
        // Sending goes to /ws-rating in the background; once the activity finishes, exactly one
        // rating is held, with 4 stars as a string, the provider's name and the stored call date.
        waitFor(rate::isFinishing);
        assertEquals(1, service.ratings.size());
        assertEquals("4", service.ratings.get(0).get("rating"));
        assertEquals(AppConfig.phoenixKey, service.ratings.get(0).get("skype_name"));
        assertEquals(AppConfig.getInstance().lastCallDate, service.ratings.get(0).get("call_date"));
    }

    @Test
    public void withoutASkypeAccountTheCallStartsButIsNotRated() throws Exception {
        callProviderAsPaidUser(false);
        assertEquals(app.getString(R.string.msg_skype_account_not_found), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // Without an account, resuming after the call starts no rating screen.
        assertNull(nextStarted());
    }

    @Test
    public void anUnknownSavedCodeIsClearedByTheProviderCheck() throws Exception {
        installSkype(true);
        // 9999 is not a known user, so add-user answers an empty identity; the app then clears the
        // saved code, starts MainActivity again and finishes this one.
        openPage(true, "9999");
        tap(R.id.btn_call_provider);
        waitFor(main::isFinishing);
        assertEquals("", PartnerHelper.getInstance().getKeyCode(app));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(app.getString(R.string.dlg_call_code_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSkypeTheStorePageOpens() throws Exception {
        // No Skype package is installed here, so the billing button opens the store listing and
        // shows the not-installed toast.
        openPage(true, "");
        tap(R.id.btn_call_billing);
        assertEquals("market://details?id=com.skype.raider", nextStarted().getDataString());
        assertEquals(app.getString(R.string.msg_skype_not_install), ShadowToast.getTextOfLatestToast());
    }
}
