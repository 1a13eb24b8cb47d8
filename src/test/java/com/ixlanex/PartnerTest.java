/*
 * Drives the partner-category page of MainActivity under Robolectric. openPage sets a page length
 * of 3, starts the app, switches the ViewPager to page 2 and keeps the paging list. pull scrolls
 * to one end of that list and sends a synthetic drag, which loads a further page or reloads from
 * the first. shown reads the category ids back after each step. The second test taps a category
 * row and builds the started PartnerDetailActivity from that intent to check its partner list.
 */
package com.ixlanex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixlanex.activity.MainActivity;
import com.ixlanex.activity.PartnerDetailActivity;
import com.ixlanex.activity.R;
import com.ixlanex.model.ContactInfo;
import com.ixlanex.util.AppConfig;
import com.ixlanex.view.PagingListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PartnerTest extends AppTestCase {
    private MainActivity main;
    private PagingListView list;

    private void openPage() throws Exception {
        // Set before startApp, so each load fetches three categories; the 1-3 and then 1-6
        // assertions depend on this value.
        AppConfig.getInstance().pageLength = 3;
        main = startApp().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        idle();
        list = (PagingListView) main.findViewById(R.id.lvCategoryPartner);
    }

    private static void idle() {
        // Runs the paused main looper 100 ms forward, so posted work and short delays finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The category ids that the list shows, in order. */
    private List<String> shown() {
        // The list's adapter is a HeaderViewListAdapter, so rows are read from the wrapped
        // adapter, whose positions leave out header and footer views.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            ids.add(((ContactInfo) rows.getItem(i)).getCategoryId());
        }
        return ids;
    }

    /** Scrolls to the top (pull down) or the bottom (pull up) and pulls the list 200 px. */
    private void pull(boolean down) {
        // Twenty steps of 100 px carry the list to its top or bottom before the drag starts.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(down ? -100 : 100);
        }
        idle();
        long now = SystemClock.uptimeMillis();
        // A pull down drags from y=100 to 300 and a pull up from 300 to 100, 200 px either way;
        // all three events share the same down time.
        float from = down ? 100 : 300;
        float to = down ? 300 : 100;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, to, 0));
        idle();
    }

    @Test
    public void categoriesComePageByPageAndReloadFromTheFirst() throws Exception {
        openPage();
        assertEquals(List.of("1", "2", "3"), shown());
        pull(false);
        // Seven categories in pages of three: this pull adds 4-6, the next adds only 7, and a
        // third adds nothing.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), shown());
        pull(false);
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), shown());
        pull(false);
        assertEquals(7, shown().size());

        // Pulling down at the top reloads from the first page and drops rows 4-7.
        pull(true);
        assertEquals(List.of("1", "2", "3"), shown());
        pull(false);
        // A second page is loaded at this point, and a REFRESH_UI broadcast must still reset the
        // list to the first three.
        main.sendBroadcast(new Intent(AppConfig.getInstance().REFRESH_UI));
        idle();
        assertEquals(List.of("1", "2", "3"), shown());
    }

    @Test
    public void tappingACategoryListsItsPartnersOnly() throws Exception {
        openPage();
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PartnerDetailActivity.class.getName(), detail.getComponent().getClassName());

        ListView partners = Robolectric.buildActivity(PartnerDetailActivity.class, detail).setup().get().getListView();
        assertEquals(2, partners.getCount());
        // Each item's text has the partner's name on its first line, so the text is split on
        // newline and index 0 is kept.
        assertEquals("Dr. Ada Grant", partners.getItemAtPosition(0).toString().split("\n")[0]);
        assertEquals("Dr. Ben Okafor", partners.getItemAtPosition(1).toString().split("\n")[0]);
    }
}
