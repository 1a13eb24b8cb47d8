/*
 * Shows a paged list of partner categories read from a local database, under a header image kept
 * at a 1080:720 ratio. onCreateView builds the views, registers a broadcast receiver for the
 * refresh action and loads the first page. loadCategories appends one page, read at (offset,
 * limit), to the categories list that the adapter reads, then sets whether pull-to-load stays on.
 * onLoadMore moves offset forward one page. onRefresh and the broadcast both call reload, which
 * resets offset and clears the list before loading again. Tapping a row opens the detail activity
 * with that row's category id.
 */
package com.ixlanex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixlanex.activity.PartnerDetailActivity;
import com.ixlanex.activity.R;
import com.ixlanex.adapter.CategoryAdapter;
import com.ixlanex.model.ContactInfo;
import com.ixlanex.partner.PartnerDatabase;
import com.ixlanex.util.AppConfig;
import com.ixlanex.view.PagingListView;
import com.ixlanex.view.RatioImageView;
import com.ixlanex.view.RatioRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public final class PartnerFragment extends Fragment implements
		PagingListView.PagingListViewListener, AdapterView.OnItemClickListener {

	private RatioRelativeLayout headerContainer;
	private RatioImageView headerImage;
	private PagingListView listView;
	private PartnerDatabase dataManager;
	private CategoryAdapter adapter;
	private boolean pagingEnabled;
	private AppConfig settings;

	/**
	 * The adapter reads this same list, so rows appended by loadCategories show after
	 * notifyDataSetChanged, and reload empties it before page one is read again.
	 */
	private List<ContactInfo> categories = new ArrayList<ContactInfo>();
	
	/**
	 * One intent is reused for every tap, and putExtra replaces the value under the same key each
	 * time.
	 */
	private Intent detailIntent;
	private int position = 0;
	/**
	 * Row index where the next page starts: 0 at first, advanced by onLoadMore and reset by
	 * reload.
	 */
	private int offset = 0;
	private int limit;
	/**
	 * Row count reported by the database at the last load, compared with categories.size() to
	 * decide whether more pages remain.
	 */
	private int totalCount = 0;
	private View rootView;
	/**
	 * Kept in a field so that onDestroy unregisters the same instance that onCreateView
	 * registered.
	 */
	private RefreshReceiver refreshReceiver = new RefreshReceiver();

	/**
	 * The position goes under the "TestFragment:Position" key, which onCreate reads back and
	 * onSaveInstanceState writes again.
	 */
	public static PartnerFragment newInstance(int position) {
		PartnerFragment f = new PartnerFragment();
		Bundle args = new Bundle();
		args.putInt("TestFragment:Position", position);
		f.setArguments(args);
		return f;
	}

	public PartnerFragment() {
		pagingEnabled = true;
		settings = AppConfig.getInstance();
		// Each page holds settings.pageLength rows, and limit is reset to this value in reload.
		limit = settings.pageLength;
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.partner, container, false);

		try {
			headerImage = (RatioImageView) rootView
					.findViewById(R.id.imgHeader);
			// A 1080 by 720 ratio makes the header's height two thirds of its width.
			headerImage.setRatio(1080.0f, 720.0f);

			headerContainer = (RatioRelativeLayout) rootView
					.findViewById(R.id.header_container);
			headerContainer.setRatio(1080.0f, 720.0f);

			detailIntent = new Intent(getActivity(), PartnerDetailActivity.class);
			
			dataManager = new PartnerDatabase(getActivity());

			listView = (PagingListView) rootView
					.findViewById(R.id.lvCategoryPartner);
			
			adapter = new CategoryAdapter(getActivity(), categories);
			listView.setAdapter(adapter);

			if (pagingEnabled) {
				listView.setPullLoadEnable(true);
				listView.setPullRefreshEnable(true);
				// The fragment gets onLoadMore and onRefresh only through this listener, so it is
				// set only while paging is on.
				listView.setPagingListViewListener(this);

			} else {
				listView.setPullLoadEnable(false);
				listView.setPullRefreshEnable(false);
			}
			
			listView.setOnItemClickListener(this);

			String refreshString = AppConfig.getInstance().REFRESH_UI;
			
			IntentFilter localFilter = new IntentFilter(refreshString);
			// The receiver is registered on the activity, and onDestroy unregisters it there.
			getActivity().registerReceiver(refreshReceiver, localFilter);
			
			// The adapter and listeners are set before the first load, so the first page and the
			// load-more state apply to a wired list.
			loadCategories();
		} catch (Exception e) {
		}
		return rootView;
	}

	@Override
	public void onDestroy() {

		if (null != refreshReceiver) {
			getActivity().unregisterReceiver(refreshReceiver);
		}

		super.onDestroy();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parentView, View currentView,
			int position, long id) {

		
		// The clicked row index drops by one before it indexes categories, so row 1 opens
		// categories.get(0).
		detailIntent.putExtra(AppConfig.getInstance().keypartnerdetail_parner, categories.get(position-1).getCategoryId());
		startActivity(detailIntent);
	}

	@Override
	public void onLoadMore() {
		// Offset grows by one page length and limit stays one page. With page length 10, the first
		// load uses (0, 10) and the next uses (10, 10).
		offset += settings.pageLength;
		loadCategories();
		// loadCategories finishes before this returns, so the load-more indicator stops after the
		// new rows are added.
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		reload();
		listView.stopRefresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt("TestFragment:Position", position);
	}

	/**
	 * Opens the database and reads the total count, then appends the rows at (offset, limit) and
	 * notifies the adapter.
	 */
	private void loadCategories() {
		dataManager.open();

		totalCount = dataManager.countPartnerCategories();

		if (dataManager.getPartnerCategories(offset, limit) != null) {


			for (ContactInfo c : dataManager.getPartnerCategories(offset, limit)) {
				categories.add(c);
			}

			adapter.notifyDataSetChanged();
			dataManager.close();
		}

		// Load-more stays on while fewer rows are shown than exist, and refresh stays on either
		// way. With 25 rows and pages of 10, the loads leave 10, 20, then 25 rows, and at 25 the
		// check 25 > 25 fails, so load-more turns off.
		if (totalCount > categories.size()) {
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
		} else {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(true);
		}

	}

	/**
	 * Resetting offset and clearing the list first makes the next load start at page one instead
	 * of appending rows again.
	 */
	private void reload() {
		offset = 0;
		limit = settings.pageLength;
		categories.clear();

		loadCategories();
	}

	/**
	 * Any broadcast with the refresh action from settings reloads the list from page one.
	 */
	private final class RefreshReceiver extends BroadcastReceiver {

		private RefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			reload();
		}

	}
	
	
}
