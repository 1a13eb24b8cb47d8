/*
 * Hosts a ViewPager of four fragment pages and refreshes the shared saved call code each time the
 * activity starts. onCreate installs PagesAdapter, which maps positions 0 to 3 to the home,
 * request-call, partner and help fragments. onStart copies the code from preferences into
 * AppConfig before calling super.onStart, so the value is already set when the base class starts
 * the attached fragments.
 */
package com.ixlanex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixlanex.fragment.HelpFragment;
import com.ixlanex.fragment.HomeFragment;
import com.ixlanex.fragment.PartnerFragment;
import com.ixlanex.fragment.RequestCallFragment;
import com.ixlanex.util.AppConfig;
import com.ixlanex.util.PartnerHelper;

/**
 * The four pages: home, request call, partners and help.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new PagesAdapter(getSupportFragmentManager()));
	}

	@Override
	protected void onStart() {
		// The request-call page checks the saved code.
		AppConfig.getInstance().savedCode = PartnerHelper.getInstance().getKeyCode(this);
		// Comes after the assignment, so fragments started by the base class already see the fresh
		// code.
		super.onStart();
	}

	private final class PagesAdapter extends FragmentPagerAdapter {
		PagesAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public int getCount() {
			// Has to agree with the cases in getItem and with the length of R.array.page_titles,
			// which getPageTitle indexes directly.
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return HomeFragment.newInstance(position);
			case 1:
				return RequestCallFragment.newInstance(position);
			case 2:
				return PartnerFragment.newInstance(position);
			default:
				// Position 3, and any position past it, gets the help page.
				return HelpFragment.newInstance(position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title array is read from resources again on every call.
			return getResources().getStringArray(R.array.page_titles)[position];
		}
	}
}
