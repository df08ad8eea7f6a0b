/*
 * Measures the image normally, then caps its width at 600 dp and sets its height to 0.59 times
 * that width.
 */
package com.zalratia.StandardsApp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalratia.StandardsApp.helper.DisplayHelper;

/**
 * WSImageView is an ImageView with a maximum size of 600dp x 354dp
 *******************************************************************/
public class WSImageView extends ImageView
{

	public WSImageView(final Context context)
	{
		super(context);
	}

	public WSImageView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WSImageView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int maxWidth = DisplayHelper.convertDpToPixel(600, getContext());
		int width = getMeasuredWidth();
		if (width > maxWidth)
		{
			width = maxWidth;
		}
		// Example: a measured width of 1000 px under a 1200 px cap stays 1000 and gives a height
		// of 590. The cast drops any fraction, and the height measured earlier is ignored.
		final int height = (int) (width * .59);
		setMeasuredDimension(width, height);
	}
}
