package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.widget.EditText;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;
import com.ixlanex.util.PartnerHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {
    private MainActivity main;

    /**
     * Starts the app and waits out the tap interval so the call-now tap is not dropped.
     */
    private Dialog openCallDialog() throws Exception {
        main = startApp().get();
        waitOutTapInterval();
        main.findViewById(R.id.btn_callnow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void enter(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.edtEnterCode)).setText(code);
        dialog.findViewById(R.id.btnCall).performClick();
    }

    private void assertRestartedWithCode(String code) throws Exception {
        // Waits because the finish follows the service's answer, which arrives asynchronously.
        waitFor(main::isFinishing);
        assertEquals(code, PartnerHelper.getInstance().getKeyCode(app));
        // The started activity is MainActivity itself, so the page reloads with the new saved
        // code.
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void waitForToast(int message) throws Exception {
        waitFor(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aKnownTypedCodeIsSavedAndMainActivityRestarts() throws Exception {
        enter(openCallDialog(), "4821");
        assertRestartedWithCode("4821");
    }

    @Test
    public void anUnknownTypedCodeIsRefusedAndNothingIsSaved() throws Exception {
        Dialog dialog = openCallDialog();
        enter(dialog, "9999");
        // The refusal arrives only after the service answers, so the test waits for the toast.
        waitForToast(R.string.dlg_call_code_invalid);
        assertEquals("", PartnerHelper.getInstance().getKeyCode(app));
        // The dialog stays open so the user can type another code.
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void emptyAndShortEntriesAreRefusedWithoutARequest() throws Exception {
        Dialog dialog = openCallDialog();
        // Blank spaces alone get the no-code message, checked at once, without waiting.
        enter(dialog, "  ");
        assertEquals(app.getString(R.string.dlg_call_no_code), ShadowToast.getTextOfLatestToast());
        // Three digits get the length error.
        enter(dialog, "123");
        assertEquals(app.getString(R.string.dlg_call_code_length_error), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertFalse(service.requests.contains("/ws-add-user"));
    }

    @Test
    public void getCodeSavesTheServicesNewCode() throws Exception {
        // Adds a Google account so getGoogleAccountName has a name to send.
        shadowOf(AccountManager.get(app)).addAccount(new Account("new.patient@example.com", "com.google"));
        openCallDialog().findViewById(R.id.btnGetCode).performClick();
        waitFor(main::isFinishing);
        String code = PartnerHelper.getInstance().getKeyCode(app);
        // The new code must be 4 to 6 digits and must differ from the known 4821.
        assertTrue(code, code.matches("\\d{4,6}") && !code.equals("4821"));
        assertRestartedWithCode(code);
    }

    @Test
    public void getCodeWithoutAnAccountGetsNoCode() throws Exception {
        // With no account added, the account name is empty and the test expects the error toast.
        openCallDialog().findViewById(R.id.btnGetCode).performClick();
        waitForToast(R.string.dlg_generate_code_get_error);
        assertEquals("", PartnerHelper.getInstance().getKeyCode(app));
    }

    @Test
    public void callNowWithASavedCodeChecksItWithoutTheDialog() throws Exception {
        // Saved before start, so MainActivity.onStart copies it into AppConfig.savedCode.
        PartnerHelper.getInstance().saveKeyCode(app, "4821");
        main = startApp().get();
        main.findViewById(R.id.btn_callnow).performClick();
        assertRestartedWithCode("4821");
        // A saved code is still checked with the service, not trusted as is.
        assertTrue(service.requests.contains("/ws-add-user"));
        // A saved code skips the code dialog entirely.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
