package com.ixlanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its parent allows, whose height keeps the width:height given to
 * setRatio.
 */
public class RatioImageView extends ImageView {
	private float ratioWidth;
	private float ratioHeight;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float width, float height) {
		ratioWidth = width;
		ratioHeight = height;
		// Measures again so the new ratio takes effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec passes through unchanged; only the height is derived from it.
		super.onMeasure(widthMeasureSpec, heightSpec(widthMeasureSpec, heightMeasureSpec,
				ratioWidth, ratioHeight));
	}

	/** An exact height spec for the ratio, or the given spec while no ratio is set. */
	static int heightSpec(int widthMeasureSpec, int heightMeasureSpec, float ratioWidth,
			float ratioHeight) {
		// A zero or negative part leaves the height spec unchanged and avoids dividing by zero.
		if (ratioWidth <= 0 || ratioHeight <= 0) {
			return heightMeasureSpec;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 1080 with a 16:9 ratio gives 1080 * 9 / 16 = 607.5, rounded to 608.
		return MeasureSpec.makeMeasureSpec(Math.round(width * ratioHeight / ratioWidth),
				MeasureSpec.EXACTLY);
	}
}
