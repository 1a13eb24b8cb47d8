/*
 * Detects vertical drags on a list and turns long ones into refresh or load-more callbacks. The
 * matching row shows a loading label until the owner calls stopRefresh or stopLoadMore. The
 * constructor adds both rows disabled, and owners enable them and set a listener.
 */
package com.ixlanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlanex.activity.R;

/**
 * A ListView with a refresh header row at position 0 and a load-more footer row. Pulling down
 * while the header shows calls onRefresh; pulling up while the footer shows calls onLoadMore; each
 * only while it is enabled.
 */
public class PagingListView extends ListView {

	public interface PagingListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in pixels, a pull must go before it counts. */
	private static final int PULL_DISTANCE = 50;

	private PagingListViewListener listener;
	private boolean refreshEnabled;
	private boolean loadEnabled;
	private TextView header;
	private TextView footer;
	private float downY;

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both rows are added in the constructor, before any adapter is set. They are added as not
		// selectable, so they never act as items.
		header = addRow(context, true);
		footer = addRow(context, false);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	private TextView addRow(Context context, boolean isHeader) {
		TextView row = new TextView(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, 24, 0, 24);
		row.setText(isHeader ? R.string.paging_pull_refresh : R.string.paging_pull_load);
		if (isHeader) {
			addHeaderView(row, null, false);
		} else {
			addFooterView(row, null, false);
		}
		return row;
	}

	public void setPagingListViewListener(PagingListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		// INVISIBLE rather than GONE keeps the row's height in the list.
		header.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void stopRefresh() {
		header.setText(R.string.paging_pull_refresh);
	}

	public void stopLoadMore() {
		footer.setText(R.string.paging_pull_load);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calls super first so normal scrolling still works. The pull check compares only the DOWN
		// and UP positions, not the path between them.
		boolean handled = super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
			// A positive value means the finger moved down. For example, a touch down at 100 and
			// up at 180 gives 80, which is past 50, so it refreshes if position 0, the header, is
			// visible.
			float pulled = event.getY() - downY;
			if (pulled > PULL_DISTANCE && refreshEnabled && getFirstVisiblePosition() == 0) {
				header.setText(R.string.str_loading);
				listener.onRefresh();
			} else if (pulled < -PULL_DISTANCE && loadEnabled
					&& getLastVisiblePosition() == getCount() - 1) {
				footer.setText(R.string.str_loading);
				listener.onLoadMore();
			}
		}
		// Returns super's result unchanged, whether or not a callback ran.
		return handled;
	}
}
