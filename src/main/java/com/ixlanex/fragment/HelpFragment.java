/*
 * Help page fragment. It inflates the help layout, sets the ratios of the header and three
 * buttons, and wires the email and phone buttons to PartnerHelper actions. Both buttons share one
 * pair of timestamps, so a tap on either is ignored until 1500 ms have passed since the last
 * accepted tap on either one.
 */
package com.ixlanex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlanex.activity.R;
import com.ixlanex.util.PartnerHelper;
import com.ixlanex.view.RatioImageView;
import com.ixlanex.view.RatioRelativeLayout;

public final class HelpFragment extends Fragment {

	// page position from the arguments
	private int position = 0;

	// init utility
	PartnerHelper util = PartnerHelper.getInstance();
	private RatioImageView emailButton, phoneButton, howToRequestButton;
	private RatioRelativeLayout headerContainer;
	private RatioImageView headerImage;

	// current view
	private View view;

	// avoid clicking twice
	long clickTime;
	long lastClickTime;
	private final int clickIntervalMs = 1500;

	/**
	 * Create a new instance of HelpFragment, providing "position" as an
	 * argument.
	 */
	public static HelpFragment newInstance(int position) {
		HelpFragment f = new HelpFragment();
		Bundle args = new Bundle();
		// The same key is read back in onCreate; fragment arguments survive recreation, so
		// position is restored from them.
		args.putInt("TestFragment:Position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			position = getArguments().getInt("TestFragment:Position", 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.help, container, false);

		// Starting lastClickTime at inflation means early taps are ignored: with the view built at
		// t = 0, a tap at t = 1000 does nothing, while one at t = 1600 runs and becomes the new
		// reference.
		clickTime = System.currentTimeMillis();
		lastClickTime = clickTime;

		view = v;
		// Any exception during lookup or setup is swallowed and the view is still returned, so a
		// failure partway leaves the later buttons without their ratio or listener.
		try {

			headerImage = (RatioImageView) view.findViewById(R.id.imgHeader);
			headerImage.setRatio(1080, 720);

			headerContainer = (RatioRelativeLayout) view
					.findViewById(R.id.header_container);
			headerContainer.setRatio(1080, 720);

			// init email and phone button
			howToRequestButton = (RatioImageView) view
					.findViewById(R.id.btn_howtorequestcode);
			howToRequestButton.setRatio(1072, 160);

			emailButton = (RatioImageView) view
					.findViewById(R.id.btnSupportEmail);
			emailButton.setRatio(1072, 160);

			phoneButton = (RatioImageView) view
					.findViewById(R.id.btnSupportPhone);
			phoneButton.setRatio(1072, 160);

			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTime = System.currentTimeMillis();
					if (clickTime - lastClickTime >= clickIntervalMs) {
						util.sendEmail(getActivity());
						// Only an accepted tap moves lastClickTime forward, so ignored taps do not
						// extend the wait.
						lastClickTime = clickTime;
					}
				}
			});

			phoneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTime = System.currentTimeMillis();
					if (clickTime - lastClickTime >= clickIntervalMs) {
						util.callPhone(getActivity());
						lastClickTime = clickTime;
					}
				}
			});
		} catch (Exception e) {
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TestFragment:Position", position);
	}
}
