/*
 * Checks that the help page's support buttons open the email and dialer intents. It also checks
 * that a second tap within the tap interval starts nothing.
 */
package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.R;

import org.junit.Test;

public class HelpTest extends AppTestCase {

    @Test
    public void supportButtonsIgnoreRepeatTapsWithinTheInterval() throws Exception {
        MainActivity main = startApp().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        // Lets the tap interval pass so the first click counts.
        waitOutTapInterval();

        main.findViewById(R.id.btnSupportEmail).performClick();
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:" + main.getString(R.string.support_email), email.getDataString());

        main.findViewById(R.id.btnSupportPhone).performClick();
        // This tap comes right after the email tap, so the guard drops it even though it is a
        // different button.
        assertNull(shadowOf(main).getNextStartedActivity());

        waitOutTapInterval();
        // After the interval has passed, the same tap starts the dialer.
        main.findViewById(R.id.btnSupportPhone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.support_phone), dial.getDataString());
    }
}
