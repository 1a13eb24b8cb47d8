/*
 * A RelativeLayout whose height follows its measured width by the ratio given to setRatio, using
 * the same RatioImageView.heightSpec. Until both parts of the ratio are positive, it measures
 * normally. For example, a ratio of 16:9 and a width of 320 give an exact height of 180.
 */
package com.ixlanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height keeps the width:height given to setRatio.
 */
public class RatioRelativeLayout extends RelativeLayout {
	private float ratioWidth;
	private float ratioHeight;

	public RatioRelativeLayout(Context context) {
		super(context);
	}

	public RatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float width, float height) {
		ratioWidth = width;
		ratioHeight = height;
		// Asks for a new layout so the ratio takes effect at the next measure.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, RatioImageView.heightSpec(widthMeasureSpec,
				heightMeasureSpec, ratioWidth, ratioHeight));
	}
}
