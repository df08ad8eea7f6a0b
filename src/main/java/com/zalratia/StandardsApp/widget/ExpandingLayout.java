/*
 * A RelativeLayout card that a tap toggles between a fixed 44 dp height and a wrap-content height,
 * swapping a plus or minus drawable and tracking the state in a boolean flag. setup wires that
 * toggle and, after a delay, loads a bundled HTML page into a WebView inside the card. When the
 * page finishes loading, the given text is pushed into it through a JavaScript call.
 */
package com.zalratia.StandardsApp.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.DisplayHelper;

public class ExpandingLayout extends RelativeLayout
{
	/**
	 * Holds only the state flag. The constructors set it false without applying the shrink layout,
	 * so the card looks as its XML defines until expand or shrink first runs.
	 */
	private boolean expanded;

	public ExpandingLayout(final Context context)
	{
		super(context);
		setExpanded(false);
	}

	public ExpandingLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		setExpanded(false);
	}

	public ExpandingLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		setExpanded(false);
	}

	public void setExpanded(final boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void expand(final Activity activity, final int layoutBelow)
	{
		final AndroidResourceHelper res = AndroidResourceHelper.getInstance();
		final ImageView plusImageView = (ImageView) findViewById(res.getResourceId("id/plusImageView"));
		// New params replace any set earlier, including rules from XML, so the margins and the
		// BELOW rule are rebuilt on every toggle.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(DisplayHelper.convertDpToPixel(16, activity), DisplayHelper.convertDpToPixel(8, activity),
				DisplayHelper.convertDpToPixel(16, activity), 0);
		// A layoutBelow of 0 or less adds no BELOW rule, so RelativeLayout places the card at the
		// top of its parent.
		if (layoutBelow > 0)
		{
			params.addRule(RelativeLayout.BELOW, layoutBelow);
		}
		setLayoutParams(params);
		plusImageView.setImageResource(res.getResourceId("drawable/button_minus"));
		setExpanded(true);
	}

	public void shrink(final Activity activity, final int layoutBelow)
	{
		final AndroidResourceHelper res = AndroidResourceHelper.getInstance();
		final ImageView plusImageView = (ImageView) findViewById(res.getResourceId("id/plusImageView"));
		// Same as expand, except the height is fixed at 44 dp rather than wrapping the content.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayHelper.convertDpToPixel(44, activity));
		params.setMargins(DisplayHelper.convertDpToPixel(16, activity), DisplayHelper.convertDpToPixel(8, activity),
				DisplayHelper.convertDpToPixel(16, activity), 0);
		if (layoutBelow > 0)
		{
			params.addRule(RelativeLayout.BELOW, layoutBelow);
		}
		setLayoutParams(params);
		plusImageView.setImageResource(res.getResourceId("drawable/button_plus"));
		setExpanded(false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setup(final Activity activity, final int webViewId, final String content, final int layoutBelow,
			final int updateDelay)
	{
		setOnClickListener(new OnClickListener() {

			@Override public void onClick(final View v)
			{
				if (isExpanded())
				{
					shrink(activity, layoutBelow);
				}
				else
				{
					expand(activity, layoutBelow);
				}
			}
		});

		final WebView contentWebView = (WebView) findViewById(webViewId);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// The content parameter is captured here and sent on each finished page load, not when
		// setup runs.
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override public void onPageFinished(final WebView view, final String url)
			{
				expandedContentLoaded(view, content);
			}
		});

		// A Handler created without a Looper binds to the calling thread's Looper, so setup must
		// run on a thread that has one, such as the UI thread. updateDelay is in milliseconds.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run()
			{
				contentWebView.loadUrl("file:///android_asset/data/details.html");
			}
		}, updateDelay);
	}

	private void expandedContentLoaded(final WebView view, final String content)
	{
		String formattedDesc = content;
		if (formattedDesc != null && view != null)
		{
			// Escape backslashes first so the content stays inside the JavaScript string literal
			formattedDesc = formattedDesc.replace("\\", "\\\\");
			formattedDesc = formattedDesc.replace("\n", "\\n");
			formattedDesc = formattedDesc.replace("\r", "\\r");
			formattedDesc = formattedDesc.replace("'", "\\'");
			// Example: the content it's followed by a newline becomes the literal it\'s\n inside
			// updateTextile('…', ''), and JavaScript decodes it back. A null content or view sends
			// nothing.
			view.loadUrl("javascript:updateTextile('" + formattedDesc + "', '')");
		}
	}
}
