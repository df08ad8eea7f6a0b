package com.zalratia.StandardsApp.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.DeviceHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.helper.HTMLHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.helper.NgssHelper;
import com.zalratia.StandardsApp.helper.NoteHelper;
import com.zalratia.StandardsApp.helper.RelatedStandardsHelper;
import com.zalratia.StandardsApp.helper.SettingsHelper;
import com.zalratia.StandardsApp.helper.SiteHelper;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Group;
import com.zalratia.StandardsApp.model.Note;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.view.DetailContentPagerAdapter;
import com.zalratia.StandardsApp.widget.ExpandingLayout;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Fragment for showing the content for details.
 *
 */
@SuppressLint("SetJavaScriptEnabled") public class DetailContentFragment extends DefaultHeaderFragment implements NoteHelper.NoteHelperListener
{
    private static final String TAG = "DetailContentFragment";
    private static final boolean DEBUG = false;

    /**
     * The detail item for this fragment.
     */
    private DetailItem detailItem;

    /**
     * this is the list of DetailItems for the pager.
     */
    private ArrayList<DetailItem> detailItems;

    /**
     * The font size scale used on the details.
     */
    private int fontSizeScale;

    /**
     * The note helper on this fragment.
     */
    private NoteHelper noteHelper;

    /**
     * This is the adapter controlling the pager.
     */
    private DetailContentPagerAdapter pagerAdapter;

    /**
     * The ViewPager on the fragment.
     */
    private ViewPager viewPager;

    /**
     * Whether or not a note was added.
     */
    private Note noteAdded = null;

    /**
     * Set whether or not a note was added.
     *
     * @param addedNote
     */
    public void setNoteAdded(Note addedNote)
    {
        // Read by addNotesToWebView, which labels the matching note as just added, scrolls to it
        // and then resets this field to null, so a later reload shows the note normally.
        this.noteAdded = addedNote;
    }

    /**
     * Whether or not a note was updated.
     */
    private Note noteUpdated = null;

    /**
     * Set whether or not a note was updated.
     *
     * @param updatedNote
     */
    public void setNoteUpdated(Note updatedNote)
    {
        // Read by addNotesToWebView to label the matching note as updated; it is cleared there
        // after its first match, the same way as noteAdded.
        this.noteUpdated = updatedNote;
    }

    /**
     * The left arrow ImageView.
     */
    private ImageView leftArrow = null;

    /**
     * The right arrow ImageView.
     */
    private ImageView rightArrow = null;

    /**
     * The layout is inflated without attaching it to the container; the fragment machinery
     * attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_detail_content, container, false);
    }

    /**
     * Runs once the view exists, because every step below finds views through getView(). Content
     * starts hidden and is revealed only by contentLoaded after updateContent has loaded a page.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // get the font size scale
        SharedPreferences prefs = this.getActivity().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        // The scale is a percentage. 100 is the default and the small size, and the three font
        // buttons store 100, 133 or 166 through scaleFont.
        fontSizeScale = prefs.getInt("font_size_scale", 100);

        // Applied here as well as in scaleFont, so the saved scale reaches the text views before
        // any content loads.
        NgssHelper.updateNgssFontsForDetailLayout(fontSizeScale, getView());

        // get the note helper
        this.noteHelper = new NoteHelper();

        // show progress indeterminate
        this.getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);

        // set up the header
        this.initDefaultHeader();

        // hide the content
        this.hideContent();
    }

    /**
     * Captures the hosting activity as the font-size listener when it implements
     * DetailContentFragmentListener.
     */
    @Override
    public void onAttach(Activity activity)
    {
        // always call the super implementation of onAttach
        super.onAttach(activity);

        try
        {
            listener = (DetailContentFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            // If the activity does not implement the interface, listener stays null, and
            // fontSizeButtonClicked checks for null before calling it.
            listener = null;
        }
    }

    /**
     * Handle an orientation change.
     *
     * @param newConfig
     */
    public void handleOrientationChange(Configuration newConfig)
    {
        if (BuildHelper.buildingForNgss())
        {
            handleOrientationChangeNgss(newConfig);
        }
        else
        {
            // Only large tablets have separate portrait and landscape notices; other devices have
            // a single notice and need no change on rotation.
            if (DeviceHelper.isLargeTablet(this.getActivity()))
            {
                TextView copyrightNoticePortrait = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
                TextView copyrightNoticeLandscape = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));

                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // The swap happens only when one of the notices is already visible. A notice
                    // hidden by hideContent therefore stays hidden until contentLoaded shows it.
                    if (copyrightNoticePortrait.getVisibility() == View.VISIBLE || copyrightNoticeLandscape.getVisibility() == View.VISIBLE)
                    {
                        copyrightNoticePortrait.setVisibility(View.VISIBLE);
                        copyrightNoticeLandscape.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    if (copyrightNoticePortrait.getVisibility() == View.VISIBLE || copyrightNoticeLandscape.getVisibility() == View.VISIBLE)
                    {
                        copyrightNoticePortrait.setVisibility(View.INVISIBLE);
                        copyrightNoticeLandscape.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Handle an orientation change for an NGSS build.
     *
     * @param newConfig
     */
    public void handleOrientationChangeNgss(Configuration newConfig)
    {
        // Only large tablets reload on rotation; on other devices nothing here runs.
        if (DeviceHelper.isLargeTablet(this.getActivity()))
        {
            // if there is detail item and the content is visible, load the content
            if (this.detailItem != null)
            {
                WebView wv = (WebView) this.getView().findViewById(R.id.content);
                // Content that is still hidden, such as a page that has not finished loading, is
                // left alone, so no second load is queued.
                if (wv != null && wv.getVisibility() == View.VISIBLE)
                {
                    // hide the content immediately
                    final DetailItem tempDetailItem = this.detailItem;
                    // Both values are saved before hideContent runs, because it sets the title to
                    // empty and, on NGSS builds, sets detailItem to null.
                    final String tempTitle = this.getTitle();
                    this.hideContent();

                    // reset the title so it still shows
                    this.setTitle(tempTitle);

                    // delay for a second before reloading the content
                    Handler handler = new Handler();
                    // After 1000 ms the saved item and the current detailItems list are passed
                    // back to updateContent. That loads the page again, and its contentLoaded then
                    // shows the notice for the new orientation. The Handler posts back to the
                    // thread that created it.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateContent(tempDetailItem, DetailContentFragment.this.detailItems);
                        }
                    }, 1000);
                }
            }

            WebView copyrightNoticePortrait = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
            WebView copyrightNoticeLandscape = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));
        }
    }


    /**
     * Hide the content of the fragment.
     */
    public void hideContent()
    {
        // WEBVIEW
        WebView wv = (WebView) this.getView().findViewById(R.id.content);
        // Every view lookup in this method is null-checked, so a layout that lacks one of these
        // views simply skips it. INVISIBLE keeps the WebView's space in the layout, unlike the
        // GONE used by updateContent while a page loads.
        if (wv != null)
        {
            wv.setVisibility(View.INVISIBLE);
        }

        // on NGSS the Bottom Layout must be hidden
        if (BuildHelper.buildingForNgss())
        {
            // Clearing detailItem on NGSS builds means later readers such as contentLoadedNgss
            // must handle null. handleOrientationChangeNgss saves the item before calling this
            // method for that reason.
            this.detailItem = null;
            RelativeLayout bottomLayout = (RelativeLayout) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/bottomContentLayout"));
            if (bottomLayout != null)
            {
                bottomLayout.setVisibility(View.INVISIBLE);
            }
        }

        // SIDEBAR BORDER
        LinearLayout sideBorder = (LinearLayout) this.getView().findViewById(R.id.borderView);
        if (sideBorder != null)
        {
            sideBorder.setVisibility(View.INVISIBLE);
        }

        // LOGO
        ImageView logo = (ImageView) this.getView().findViewById(R.id.logo);
        // The logo, font size button and add note button are hidden only on large tablets; on
        // other devices they keep whatever visibility they had.
        if (logo != null && DeviceHelper.isLargeTablet(this.getActivity()))
        {
            logo.setVisibility(View.INVISIBLE);
        }

        // FONT SIZE BUTTON
        ImageView fontSizeButton = (ImageView) this.getView().findViewById(R.id.fontSizeButton);
        if (fontSizeButton != null && DeviceHelper.isLargeTablet(this.getActivity()))
        {
            fontSizeButton.setVisibility(View.INVISIBLE);
        }

        // ADD NOTE BUTTON
        ImageView addNoteButton = (ImageView) this.getView().findViewById(R.id.addNoteButton);
        if (addNoteButton != null && DeviceHelper.isLargeTablet(this.getActivity()))
        {
            addNoteButton.setVisibility(View.INVISIBLE);
        }

        // COPYRIGHT NOTICES
        if (BuildHelper.buildingForNgss())
        {
            // NGSS notices are WebViews and are handled separately from the TextView notices in
            // the branch below.
            this.hideContentCopyrightNgss();
        }
        else
        {
            if (DeviceHelper.isLargeTablet(this.getActivity()))
            {
                TextView copyrightNoticePortrait = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
                TextView copyrightNoticeLandscape = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));

                if (copyrightNoticePortrait != null)
                {
                    copyrightNoticePortrait.setVisibility(View.INVISIBLE);
                }

                if (copyrightNoticeLandscape != null)
                {
                    copyrightNoticeLandscape.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                TextView copyrightNotice = (TextView) this.getView().findViewById(R.id.copyrightNotice);
                if (copyrightNotice != null)
                {
                    copyrightNotice.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Set Title to empty.
        this.setTitle("");
    }

    /**
     * Hide the content copyright for NGSS build.
     */
    @SuppressLint("NewApi")
    private void hideContentCopyrightNgss()
    {
        // On large tablets both orientation notices are hidden. On other devices the single notice
        // is hidden, and it is looked up as a TextView even on NGSS builds.
        if (DeviceHelper.isLargeTablet(this.getActivity()))
        {
            WebView copyrightNoticePortrait = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
            WebView copyrightNoticeLandscape = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));

            if (copyrightNoticePortrait != null)
            {
                copyrightNoticePortrait.setVisibility(View.INVISIBLE);
                copyrightNoticePortrait.setBackgroundColor(Color.TRANSPARENT);
                // setLayerType exists only from API 11 (Honeycomb), so older devices skip this
                // call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    copyrightNoticePortrait.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            if (copyrightNoticeLandscape != null)
            {
                copyrightNoticeLandscape.setVisibility(View.INVISIBLE);
                copyrightNoticeLandscape.setBackgroundColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    copyrightNoticeLandscape.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }
        }
        else
        {
            TextView copyrightNotice = (TextView) this.getView().findViewById(R.id.copyrightNotice);
            if (copyrightNotice != null)
            {
                copyrightNotice.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called when the user clicks on the add note button.
     */
    private void addNoteButtonClicked()
    {
        // getActivity() returns null while the fragment is detached, so a click that arrives then
        // does nothing.
        if (this.getActivity() != null)
        {
            // On large tablets the note is attached to detailItem as set by updateContent; on
            // phones it is attached to the page currently shown in the pager.
            if (DeviceHelper.isLargeTablet(this.getActivity()))
            {
                // if this is a larger tablet, then we use the internal detail item this fragment was built with
                this.noteHelper.showAddNoteDialog(this.getActivity(), null, this.detailItem, DetailContentFragment.this);
            }
            else
            {
                // if this is a phone, then we use the detail item from the current position
                if (viewPager.getCurrentItem() >= 0 && viewPager.getCurrentItem() < detailItems.size())
                {
                    // Reached only when the pager's current index lies inside detailItems;
                    // otherwise no dialog is shown.
                    DetailItem detailItem = detailItems.get(viewPager.getCurrentItem());
                    // This fragment is passed as the NoteHelper listener, so saving the note leads
                    // to onNoteAdded below.
                    this.noteHelper.showAddNoteDialog(this.getActivity(), null, detailItem, DetailContentFragment.this);
                }
            }
        }
    }

    /**
     * Called when the user clicks on the font size button.
     */
    private void fontSizeButtonClicked()
    {
        // Toggles the font size panel and its overlay. The listener is told about every toggle,
        // both opening and closing, because it is called before the visibility check.
        if (this.getView() != null)
        {
            if (listener != null)
            {
                listener.onChangeFontSizeClicked();
            }

            final View changeFontSizeLayout = this.getView().findViewById(R.id.changeFontSizeLayout);
            final View changeFontSizeOverlayLayout = this.getView().findViewById(R.id.changeFontSizeOverlayLayout);

            if (changeFontSizeLayout != null)
            {
                // The panel's visibility is the toggle state: INVISIBLE means closed, and any
                // other visibility is treated as open.
                if (changeFontSizeLayout.getVisibility() == View.INVISIBLE)
                {
                    // The views are made visible before the fade-in starts so the animation is
                    // drawn; both directions last 320 ms.
                    changeFontSizeLayout.setVisibility(View.VISIBLE);

                    if (changeFontSizeOverlayLayout != null)
                    {
                        changeFontSizeOverlayLayout.setVisibility(View.VISIBLE);
                    }

                    // A single Animation instance is started on both views, so they fade together.
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setDuration(320);
                    changeFontSizeLayout.startAnimation(fadeIn);
                    if (changeFontSizeOverlayLayout != null)
                    {
                        changeFontSizeOverlayLayout.startAnimation(fadeIn);
                    }
                }
                else
                {
                    // When closing, the views stay visible during the fade and are hidden only in
                    // onAnimationEnd; hiding them first would cut the animation off.
                    Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(320);
                    fadeOut.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // Runs when the fade-out ends; the overlay, whose clicks also reach
                            // fontSizeButtonClicked, is hidden together with the panel.
                            changeFontSizeLayout.setVisibility(View.INVISIBLE);
                            if (changeFontSizeOverlayLayout != null)
                            {
                                changeFontSizeOverlayLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    changeFontSizeLayout.startAnimation(fadeOut);
                    if (changeFontSizeOverlayLayout != null)
                    {
                        changeFontSizeOverlayLayout.startAnimation(fadeOut);
                    }
                }
            }
        }
    }

    /**
     * Stores a new font scale, saves it, and refreshes whichever display is active. The small,
     * medium and large buttons pass 100, 133 and 166.
     */
    @SuppressLint("NewApi")
    public void scaleFont(int fontSizeScale)
    {
        this.fontSizeScale = fontSizeScale;
        // The button images are chosen from the field, so the field must be set before this call.
        this.updateFontSizeButtonsBasedOnScale();

        SharedPreferences prefs = this.getActivity().getSharedPreferences("prefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("font_size_scale", this.fontSizeScale);
        // SharedPreferences.Editor.apply was added in API 9 (Gingerbread); older devices use the
        // blocking commit instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            editor.commit();
        }
        else
        {
            editor.apply();
        }

        // refresh the pager views, or reload the content when there is no pager
        if (this.pagerAdapter != null)
        {
            // When updateContent has built a pager, the adapter receives the new scale before it
            // is told to redraw its pages.
            this.pagerAdapter.setFontSizeScale(fontSizeScale);
            this.pagerAdapter.notifyDataSetChanged();
            this.pagerAdapter.updateViews();
        }
        else
        {
            // Without a pager, reloading the single WebView fires onPageFinished again.
            // contentLoaded then reapplies the text zoom from fontSizeScale and adds the notes
            // again.
            WebView wv = (WebView) this.getView().findViewById(R.id.content);
            if (wv != null)
            {
                wv.reload();
            }
        }

        // update the font sizes of the other text views
        NgssHelper.updateNgssFontsForDetailLayout(this.fontSizeScale, this.getView());
    }

    /**
     * Each button shows its "on" image only when fontSizeScale equals its exact value (100, 133 or
     * 166). Any other value, for example 150, shows all three as "off".
     */
    private void updateFontSizeButtonsBasedOnScale()
    {
        if (this.getView() != null)
        {
            ImageView smallFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeSmallButton);
            if (smallFontButton != null)
            {
                if (this.fontSizeScale == 100)
                {
                    smallFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_small_on));
                }
                else
                {
                    smallFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_small_off));
                }
            }

            ImageView mediumFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeMediumButton);
            if (mediumFontButton != null)
            {
                if (this.fontSizeScale == 133)
                {
                    mediumFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_medium_on));
                }
                else
                {
                    mediumFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_medium_off));
                }
            }

            ImageView largeFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeLargeButton);
            if (largeFontButton != null)
            {
                if (this.fontSizeScale == 166)
                {
                    largeFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_large_on));
                }
                else
                {
                    largeFontButton.setImageDrawable(this.getView().getResources().getDrawable(R.drawable.font_button_large_off));
                }
            }
        }
    }

    /**
     * Update the layout with the current detail item.
     *
     * @param detailItem
     * @param detailItems
     */
    public void updateContentNgss(DetailItem detailItem, ArrayList<DetailItem> detailItems)
    {
        // get the related expandable content WebView
        if (this.detailItem instanceof Objective)
        {
            // The condition reads this.detailItem, which updateContent sets before calling this
            // method, so it matches the detailItem argument. Ids are resolved by name at runtime
            // through AndroidResourceHelper; a view missing from the layout gives null and is
            // skipped by the checks below.
            int bottomLayoutId = AndroidResourceHelper.getInstance().getResourceId("id/bottomContentLayout");
            int scienceLabelId = AndroidResourceHelper.getInstance().getResourceId("id/scienceLabel");
            int scienceLayoutId = AndroidResourceHelper.getInstance().getResourceId("id/scienceLayout");
            int scienceWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/scienceWebView");
            int disciplinaryLabelId = AndroidResourceHelper.getInstance().getResourceId("id/disciplinaryLabel");
            int disciplinaryLayoutId = AndroidResourceHelper.getInstance().getResourceId("id/disciplinaryLayout");
            int disciplinaryWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/disciplinaryWebView");
            int crosscuttingLabelId = AndroidResourceHelper.getInstance().getResourceId("id/crosscuttingLabel");
            int crosscuttingLayoutId = AndroidResourceHelper.getInstance().getResourceId("id/crosscuttingLayout");
            int crosscuttingWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/crosscuttingWebView");
            int relatedWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/relatedWebView");

            RelativeLayout bottomLayout = (RelativeLayout) this.getView().findViewById(bottomLayoutId);
            if (bottomLayout != null)
            {
                // The bottom layout stays GONE while the page loads; contentLoadedNgss makes it
                // visible once the description has been injected.
                bottomLayout.setVisibility(View.GONE);
            }

            Objective objective = (Objective) this.detailItem;

            // set the font of the labels
            TextView scienceLabel = (TextView) this.getView().findViewById(scienceLabelId);
            if (scienceLabel != null)
            {
                scienceLabel.setTypeface(FontHelper.getCellDescTypeface(this.getActivity()));
            }
            TextView disciplinaryLabel = (TextView) this.getView().findViewById(disciplinaryLabelId);
            if (disciplinaryLabel != null)
            {
                disciplinaryLabel.setTypeface(FontHelper.getCellDescTypeface(this.getActivity()));
            }
            TextView crosscuttingLabel = (TextView) this.getView().findViewById(crosscuttingLabelId);
            if (crosscuttingLabel != null)
            {
                crosscuttingLabel.setTypeface(FontHelper.getCellDescTypeface(this.getActivity()));
            }

            // set up and collapse the expandable layouts
            ExpandingLayout scienceLayout = (ExpandingLayout) this.getView().findViewById(scienceLayoutId);
            if (scienceLayout != null)
            {
                // Each section gets its WebView id, a colour taken from the objective, the id of
                // the section above it (-1 for the first) and a number. Each is then collapsed,
                // passing the same previous id.
                scienceLayout.setup(this.getActivity(), scienceWebViewId, objective.getBlue(), -1, 600);
                scienceLayout.shrink(this.getActivity(), -1);
            }
            ExpandingLayout disciplinaryLayout = (ExpandingLayout) this.getView().findViewById(disciplinaryLayoutId);
            if (disciplinaryLayout != null)
            {
                disciplinaryLayout.setup(this.getActivity(), disciplinaryWebViewId, objective.getOrange(), scienceLayoutId, 700);
                disciplinaryLayout.shrink(this.getActivity(), scienceLayoutId);
            }
            ExpandingLayout crosscuttingLayout = (ExpandingLayout) this.getView().findViewById(crosscuttingLayoutId);
            if (crosscuttingLayout != null)
            {
                crosscuttingLayout.setup(this.getActivity(), crosscuttingWebViewId, objective.getGreen(), disciplinaryLayoutId, 800);
                crosscuttingLayout.shrink(this.getActivity(), disciplinaryLayoutId);
            }

            // set the contents
            WebView relatedContent = (WebView) this.getView().findViewById(relatedWebViewId);
            if (relatedContent != null)
            {
                // The related-standards HTML is built from the objective and loaded with the asset
                // folder as its base URL, so relative paths in it resolve to files under
                // android_asset.
                String relatedStandardsHTML = HTMLHelper.getRelatedStandardsHTML(objective, false);

                relatedContent.loadDataWithBaseURL("file:///android_asset/", relatedStandardsHTML, "text/html", "utf-8", "null");

                // override URLs
                relatedContent.setWebViewClient(new WebViewClient()
                {
                    // Links in the related list never navigate the WebView. NGSS links open that
                    // standard in a dialog at once, CCSS links start a background lookup by name,
                    // and any other link is dropped.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url)
                    {
                        if (RelatedStandardsHelper.isNGSSUrl(url))
                        {
                            // open the related NGSS standard in a dialog
                            openRelatedStandard(RelatedStandardsHelper.getObjectiveFromNGSSUrl(url));
                        }
                        else if (RelatedStandardsHelper.isCCSSUrl(url))
                        {
                            String ccStandardName = RelatedStandardsHelper.getObjectiveNameFromCCSSUrl(url);
                            openCCStandard(ccStandardName);
                        }

                        // always return true, and don't load the URL
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Update the layout with the current detail item.
     *
     * @param detailItem
     * @param detailItems
     */
    public void updateContent(DetailItem detailItem, ArrayList<DetailItem> detailItems)
    {
        // set the current detail item
        this.detailItem = detailItem;

        // The item is stored first because the WebView callbacks, updateContentNgss and the pager
        // index search all read this.detailItem.
        WebView wv = (WebView) this.getView().findViewById(R.id.content);
        if (wv != null)
        {
            // The asset name comes from the item's id; the page is loaded from
            // assets/data/<name>.html.
            String fileName = DataHelper.getDetailsHTMLFileForObjectiveId(this.detailItem.getId());
            // GONE hides the page while it loads. contentLoaded makes it VISIBLE only after the
            // description and notes have been injected, so the bare template is never shown.
            wv.setVisibility(View.GONE);
            // JavaScript must be enabled because contentLoaded fills the page by calling
            // updateTextile and by appending note elements through javascript: URLs.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl("file:///android_asset/data/" + fileName + ".html");

            // Each call sets a new client that replaces the previous one, so only the callbacks
            // for the latest item run.
            wv.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    Log.d(TAG, "content loaded");
                    // onPageFinished also fires after reload(). That is how scaleFont and the note
                    // callbacks refresh the notes and the zoom.
                    contentLoaded(view);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url.contains("file:///editNote/"))
                    {
                        String noteId = url.replace("file:///editNote/", "");
                        Log.d(TAG, "edit note id: " + noteId);

                        // get the note from the id
                        editNote(noteId);
                    }
                    else
                    {
                        // Any other link opens in an external app through ACTION_VIEW, but only
                        // while the device is online; when offline an alert is shown instead.
                        if (NetworkHelper.isOffline(getActivity()))
                        {
                            // alert the user if they are offline
                            NetworkHelper.displayOfflineAlert(getActivity());
                        }
                        else
                        {
                            // URL is loaded externally
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(i);
                        }
                    }
                    // Returning true for every URL means the content WebView never leaves the
                    // loaded page.
                    return true;
                }
            });
        }

        // NGSS setup runs after the new client is attached and before the pager is built, using
        // the item stored above.
        if (BuildHelper.buildingForNgss())
        {
            this.updateContentNgss(detailItem, detailItems);
        }

        LinearLayout sideBorder = (LinearLayout) this.getView().findViewById(R.id.borderView);
        if (sideBorder != null)
        {
            // The side border takes the colour of the item's group number.
            sideBorder.setBackgroundColor(Group.getColorFromGroupNum(detailItem.getGroup_num()));
        }

        ImageView logo = (ImageView) this.getView().findViewById(R.id.logo);
        if (logo != null)
        {
            // Listeners are set again on every updateContent call. setOnClickListener replaces the
            // earlier listener, so repeated calls do not stack handlers.
            logo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SiteHelper.logoClicked(DetailContentFragment.this.getActivity());
                }
            });
        }

        ImageView addNoteButton = (ImageView) this.getView().findViewById(R.id.addNoteButton);
        if (addNoteButton != null)
        {
            addNoteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.d(TAG, "add note button clicked");
                    addNoteButtonClicked();
                }
            });
        }

        ImageView fontSizeButton = (ImageView) this.getView().findViewById(R.id.fontSizeButton);
        if (fontSizeButton != null)
        {
            fontSizeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.d(TAG, "font size button clicked");
                    fontSizeButtonClicked();
                }
            });
        }

        View changeFontSizeOverlayLayout = this.getView().findViewById(R.id.changeFontSizeOverlayLayout);
        if (changeFontSizeOverlayLayout != null)
        {
            // Tapping the overlay toggles the panel the same way as the font size button, which
            // closes it when it is open.
            changeFontSizeOverlayLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.d(TAG, "font size overlay clicked");
                    fontSizeButtonClicked();
                }
            });
        }

        ImageView smallFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeSmallButton);
        if (smallFontButton != null)
        {
            smallFontButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // scaleFont applies and saves the size, then fontSizeButtonClicked toggles the
                    // panel again, closing it when it is open.
                    scaleFont(100);
                    fontSizeButtonClicked();
                }
            });
        }

        ImageView mediumFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeMediumButton);
        if (mediumFontButton != null)
        {
            mediumFontButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    scaleFont(133);
                    fontSizeButtonClicked();
                }
            });
        }

        ImageView largeFontButton = (ImageView) this.getView().findViewById(R.id.fontSizeLargeButton);
        if (largeFontButton != null)
        {
            largeFontButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    scaleFont(166);
                    fontSizeButtonClicked();
                }
            });
        }

        // Marks the button that matches the stored scale each time content is loaded.
        this.updateFontSizeButtonsBasedOnScale();

        if (BuildHelper.buildingForNgss())
        {
            this.updateContentCopyrightNgss();
        }
        else
        {
            if (DeviceHelper.isLargeTablet(this.getActivity()))
            {
                // SET THE COPYRIGHT NOTICE TYPEFACES
                TextView copyrightNoticePortrait = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
                TextView copyrightNoticeLandscape = (TextView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));

                if (copyrightNoticePortrait != null)
                {
                    copyrightNoticePortrait.setTypeface(FontHelper.getCopyrightTypeface(this.getActivity()));
                }

                if (copyrightNoticeLandscape != null)
                {
                    copyrightNoticeLandscape.setTypeface(FontHelper.getCopyrightTypeface(this.getActivity()));
                }
            }
            else
            {
                // SET THE COPYRIGHT NOTICE TYPEFACE
                TextView copyrightNotice = (TextView) this.getView().findViewById(R.id.copyrightNotice);
                if (copyrightNotice != null)
                {
                    copyrightNotice.setTypeface(FontHelper.getCopyrightTypeface(this.getActivity()));
                }
            }
        }

        // store the list of all detail items on which to do the pager
        if (detailItems == null)
        {
            // A null list stays null. pagerIndex then remains 0, and pageChanged sets neither the
            // title nor the arrows.
            this.detailItems = null;
        }
        else
        {
            // The list is copied, so later changes to the caller's list do not alter the pager's
            // items.
            this.detailItems = new ArrayList<>();
            this.detailItems.addAll(detailItems);
        }

        // determine the index for the pager
        int pagerIndex = 0;
        if (this.detailItems != null)
        {
            // The index is that of the first item whose name matches the current item's name,
            // ignoring case. For names A, B, C and a current item named b, the loop stops at 1.
            // With no match the index ends equal to the list size.
            for (DetailItem item : this.detailItems)
            {
                if (item.getName().equalsIgnoreCase(this.detailItem.getName()))
                {
                    break;
                }
                pagerIndex++;
            }
        }

        // create the left and right arrows
        this.leftArrow = (ImageView) this.getView().findViewById(R.id.leftArrow);
        this.rightArrow = (ImageView) this.getView().findViewById(R.id.rightArrow);
        // The arrows are looked up before pageChanged so it can set their visibility; pageChanged
        // also sets the header title for the starting index.
        this.pageChanged(pagerIndex);

        // set up the pager
        this.viewPager = (ViewPager) this.getView().findViewById(R.id.viewPager);
        // Only layouts with a ViewPager get an adapter. While pagerAdapter is null, scaleFont and
        // the note callbacks reload the single WebView instead.
        if (viewPager != null)
        {
            pagerAdapter = new DetailContentPagerAdapter(this.getActivity());
            pagerAdapter.setItems(this.detailItems);
            viewPager.setAdapter(pagerAdapter);

            // The adapter is attached before setCurrentItem, since the pager can only move to a
            // page its adapter supplies.
            viewPager.setCurrentItem(pagerIndex);

            // Only onPageSelected does work: selecting a page updates the title, the analytics and
            // the arrows through pageChanged.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    pageChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });

            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On NGSS large tablets both orientation notices are WebViews loaded from assets. The page
     * with the link is used only when SettingsHelper reports the site as enabled; otherwise the
     * no-link page is used. Other devices load nothing here.
     */
    private void updateContentCopyrightNgss()
    {
        if (DeviceHelper.isLargeTablet(this.getActivity()))
        {
            WebView copyrightNoticePortrait = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailPortrait"));
            WebView copyrightNoticeLandscape = (WebView) this.getView().findViewById(AndroidResourceHelper.getInstance().getResourceId("id/copyrightNoticeDetailLandscape"));

            // LOAD THE COPYRIGHT NOTICE
            if (copyrightNoticePortrait != null)
            {
                if (SettingsHelper.isSiteEnabled(this.getActivity()))
                {
                    copyrightNoticePortrait.loadUrl("file:///android_asset/data/copyright_tablet.html");
                }
                else
                {
                    copyrightNoticePortrait.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                }
            }

            if (copyrightNoticeLandscape != null)
            {
                if (SettingsHelper.isSiteEnabled(this.getActivity()))
                {
                    copyrightNoticeLandscape.loadUrl("file:///android_asset/data/copyright_tablet.html");
                }
                else
                {
                    copyrightNoticeLandscape.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                }
            }
        }
    }

    /**
     * Passes the name from openCCStandard to FindCCStandardTask, which reads it on its background
     * thread.
     */
    private String ccStandardName = null;

    /**
     * Shows an indeterminate progress dialog and starts the lookup. FindCCStandardTask later
     * dismisses the dialog and opens the result on the main thread.
     */
    private void openCCStandard(String objectiveName)
    {
        this.ccStandardName = objectiveName;
        // The dialog is kept in progressDialog so onPostExecute can dismiss it.
        this.progressDialog = ProgressDialog.show(this.getActivity(), "", "Loading...", true);

        new FindCCStandardTask().execute(this.getActivity());
    }

    /**
     * Shows a standard in an alert dialog built around a new WebView that loads the shared
     * details.html template. The item's description is injected only after the template finishes
     * loading, through relatedStandardLoaded.
     */
    private void openRelatedStandard(final DetailItem item)
    {
        // open a dialog with the detail info
        WebView wv = new WebView(this.getActivity());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("file:///android_asset/data/details.html");

        wv.setWebViewClient(new WebViewClient()
        {
            // Links inside the dialog load in the dialog's own WebView instead of opening
            // elsewhere.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // onPageFinished fires for each page this WebView loads, so following a link
                // inside the dialog also calls relatedStandardLoaded with the same item.
                relatedStandardLoaded(view, item);
            }
        });

        AlertDialog.Builder alert = new AlertDialog.Builder(this.getActivity());
        alert.setTitle(item.getName());

        alert.setView(wv);

        // The Close handler is empty; AlertDialog dismisses itself when one of its buttons is
        // pressed.
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        alert.show();
    }

    /**
     * Calls the page's updateTextile function with the item's description and an empty second
     * argument.
     */
    private void relatedStandardLoaded(WebView view, DetailItem item)
    {
        String name = "";
        // Newlines and carriage returns become the two-character escapes \n and \r, and each
        // single quote gets a backslash, so the text stays inside the single-quoted JavaScript
        // string. For example, it's becomes it\'s.
        String desc = item.getDescription();

        // sanitize the desc
        desc = desc.replace("\n", "\\n");
        desc = desc.replace("\r", "\\r");
        desc = desc.replace("'", "\\'");

        view.loadUrl("javascript:updateTextile('" + desc + "', '" + name + "')");
    }

    /**
     * Edit the note with given id.
     *
     * @param noteId
     */
    private void editNote(String noteId)
    {
        // Searches the current item's notes for the id and opens the edit dialog for the first
        // case-insensitive match; an id that matches no note does nothing.
        if (this.getActivity() != null)
        {
            // A Realm instance is opened for the lookup and closed once the loop ends, whether or
            // not a note matched.
            Realm realm = Realm.getInstance(this.getActivity());

            Vector<Note> notes = noteHelper.getNotes(this.getActivity(), this.detailItem, realm);
            for (Note thisNote : notes)
            {
                if (thisNote.getId().equalsIgnoreCase(noteId))
                {
                    noteHelper.showAddNoteDialog(this.getActivity(), thisNote, this.detailItem, DetailContentFragment.this);
                    break;
                }
            }

            realm.close();
        }
    }

    /**
     * Called when the webview is done loading the content.
     *
     * @param view
     */
    @SuppressLint("NewApi")
    private void contentLoaded(WebView view)
    {
        // SHOW THE SIDE BORDER
        LinearLayout sideBorder = (LinearLayout) this.getView().findViewById(R.id.borderView);
        // Runs from onPageFinished after each load or reload. It reveals what hideContent hid,
        // fills the template, appends the notes, applies the font scale, and only then shows the
        // WebView, so the page appears complete.
        sideBorder.setVisibility(View.VISIBLE);

        // SHOW THE LOGO
        ImageView logo = (ImageView) this.getView().findViewById(R.id.logo);
        if (logo != null)
        {
            logo.setVisibility(View.VISIBLE);
        }

        // SHOW THE FONT SIZE BUTTON
        ImageView fontSizeButton = (ImageView) this.getView().findViewById(R.id.fontSizeButton);
        if (fontSizeButton != null)
        {
            fontSizeButton.setVisibility(View.VISIBLE);
        }

        // SHOW THE ADD NOTE BUTTON
        ImageView addNoteButton = (ImageView) this.getView().findViewById(R.id.addNoteButton);
        if (addNoteButton != null)
        {
            addNoteButton.setVisibility(View.VISIBLE);
        }

        // SHOW THE COPYRIGHT NOTICE
        if (DeviceHelper.isLargeTablet(this.getActivity()))
        {
            // On large tablets only the notice for the current orientation is shown;
            // handleOrientationChange swaps them after a rotation.
            View copyrightNoticePortrait = this.getView().findViewById(R.id.copyrightNoticeDetailPortrait);
            if (copyrightNoticePortrait != null && this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                copyrightNoticePortrait.setVisibility(View.VISIBLE);
            }

            View copyrightNoticeLandscape = this.getView().findViewById(R.id.copyrightNoticeDetailLandscape);
            if (copyrightNoticeLandscape != null && this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                copyrightNoticeLandscape.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            View copyrightNotice = this.getView().findViewById(R.id.copyrightNotice);
            if (copyrightNotice != null)
            {
                copyrightNotice.setVisibility(View.VISIBLE);
            }
        }

        // LOAD TEXT INTO THE TEXTILE
        if (BuildHelper.buildingForNgss())
        {
            contentLoadedNgss(view);
        }
        else
        {
            // The non-NGSS template takes a single argument, the description, escaped the same way
            // as in relatedStandardLoaded.
            String desc = detailItem.getDescription();

            // sanitize the desc
            desc = desc.replace("\n", "\\n");
            desc = desc.replace("\r", "\\r");
            desc = desc.replace("'", "\\\'");

            view.loadUrl("javascript:updateTextile('" + desc + "')");
        }

        // ADD NOTES TO THE WEBVIEW
        ScrollView detailContentScroll = (ScrollView) this.getView().findViewById(R.id.detailContentScroll);
        // Notes are appended after the description has been injected; each is a separate
        // javascript: load on the same page.
        this.addNotesToWebView(view, detailContentScroll);

        // set the font size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // for versions greater than or equal to ICE CREAM SANDWICH (API 14) we can set the percentage directly
            Log.d(TAG, "font size scale: " + this.fontSizeScale);
            // From API 14, setTextZoom takes the percentage directly, so 133 means 133 percent.
            view.getSettings().setTextZoom(this.fontSizeScale);
        }
        else
        {
            // for versions less than ICE CREAM SANDWICH we'll set the items directly
            if (this.fontSizeScale == 100)
            {
                // Before API 14 only fixed steps exist. 100 maps to NORMAL, 133 to LARGER, and any
                // other value, including 166, to LARGEST.
                view.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            }
            else if (this.fontSizeScale == 133)
            {
                view.getSettings().setTextSize(WebSettings.TextSize.LARGER);
            }
            else
            {
                view.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            }
        }

        // SHOW THE WEBVIEW
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the webview is done loading the content for an NGSS build.
     *
     * @param view
     */
    private void contentLoadedNgss(WebView view)
    {
        // NGSS templates take two arguments: the escaped description and, for objectives, the
        // clarification and assessment HTML. Other items pass an empty string as the second
        // argument.
        String apText = "";
        if (detailItem instanceof Objective)
        {
            Objective objective = (Objective) detailItem;

            apText = HTMLHelper.getClarificationAndAssessmentsHTML(objective, false);
            // Line breaks in this HTML are removed rather than turned into \n escapes as in the
            // description, and single quotes are escaped for the JavaScript literal.
            apText = apText.replace("\n", "");
            apText = apText.replace("\r", "");
            apText = apText.replace("'", "\\'");
        }

        // detailItem can be null here on NGSS builds because hideContent sets it to null. In that
        // case no text is injected and the WebView is not made visible here, but the bottom layout
        // is still shown.
        if (detailItem != null)
        {
            String desc = detailItem.getDescription();

            // sanitize the desc
            desc = desc.replace("\n", "\\n");
            desc = desc.replace("\r", "\\r");
            desc = desc.replace("'", "\\'");

            view.loadUrl("javascript:updateTextile('" + desc + "', '" + apText + "')");

            // SHOW THE WEBVIEW
            view.setVisibility(View.VISIBLE);
        }

        // show the bottom layout
        int bottomContentLayoutId = AndroidResourceHelper.getInstance().getResourceId("id/bottomContentLayout");
        RelativeLayout bottomLayout = (RelativeLayout) this.getView().findViewById(bottomContentLayoutId);
        if (bottomLayout != null)
        {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Add the notes to the webview.
     */
    private void addNotesToWebView(WebView view, final ScrollView scrollView)
    {
        // Builds one HTML block per saved note and appends it to the page's notesSection element
        // through a javascript: URL, so the page must already be loaded. Nothing happens while the
        // fragment is detached.
        if (this.getActivity() != null)
        {
            Realm realm = Realm.getInstance(this.getActivity());

            // Get all the notes
            Vector<Note> notes = noteHelper.getNotes(view.getContext(), this.detailItem, realm);

            // flag if we just added a note
            boolean justAddedNote = false;

            // With no notes nothing is appended, and no scroll takes place.
            if (notes != null && notes.size() > 0)
            {
                for (int i = 0; i < notes.size(); i++)
                {
                    Note note = notes.get(i);

                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy", Locale.US);

                    // check if this is last
                    boolean isLast = false;
                    // Only the last note gets the extra class "bottom"; with three notes, only
                    // index 2 gets it.
                    if (i == notes.size() - 1)
                    {
                        isLast = true;
                    }

                    String lastString = "";
                    if (isLast)
                    {
                        lastString = "bottom";
                    }

                    String noteHeader = "<div class='note-div " + lastString + "'>" +
                            "<div class='note-inner-div'>" +
                            "<div class='note-header'>";

                    String noteHeaderMidString;
                    // A note matching noteAdded shows a "Note Added" label, and a note matching
                    // noteUpdated shows "Note Updated". In both cases the created date sits in a
                    // hidden span, and the page script below hides the label after 2500 ms and
                    // fades the date in.
                    if (this.noteAdded != null && note.getId().equalsIgnoreCase(this.noteAdded.getId()))
                    {
                        // This flag makes the method scroll to the new note after the loop.
                        justAddedNote = true;

                        noteHeaderMidString =
                                "<span class='note-updated'>Note Added</span>" +
                                        "<span class='note-created-hidden'>Created <b>" + format.format(note.getCreated()) + "</b><span>" +
                                        "</div>";

                        // set this back to null so we don't try to show it again
                        this.setNoteAdded(null);
                    }
                    else if (this.noteUpdated != null && note.getId().equalsIgnoreCase(this.noteUpdated.getId()))
                    {
                        noteHeaderMidString =
                                "<span class='note-updated'>Note Updated</span>" +
                                        "<span class='note-created-hidden'>Created <b>" + format.format(note.getCreated()) + "</b><span>" +
                                        "</div>";

                        // set this back to null so we don't try to show it again
                        this.setNoteUpdated(null);
                    }
                    else
                    {
                        noteHeaderMidString =
                                "<span class='note-created'>Created <b>" + format.format(note.getCreated()) + "</b><span>" +
                                        "</div>";
                    }
                    // The edit link's href is /editNote/<id>; the content WebView's client turns
                    // it into a call to editNote.
                    String noteHeaderEnd = "<div style='float: right;'>" +
                            "<a style='padding: 8px;' href='/editNote/" + note.getId() + "'>" + "<img width='18' height='18' src='icon_edit.png' />" + "</a>" +
                            "</div>" +
                            "<div class='clear'></div>" +
                            "<div class='notes-text-block'>";

                    // The body is HTML-encoded first and then escaped for the JavaScript string.
                    // The backslash step runs first so the backslashes added by the later quote
                    // steps are not doubled, and newlines become <br> tags.
                    String noteText = TextUtils.htmlEncode(note.getBody());

                    // escape the text for the JavaScript string literal
                    noteText = noteText.replace("\\", "\\\\");
                    noteText = noteText.replaceAll("\n", "<br>");
                    noteText = noteText.replace("\"", "\\\"");
                    noteText = noteText.replace("'", "\\'");

                    String noteFooter = "<div class='notes-text'>" + noteText + "</div></div></div></div>";

                    // The whole block sits in a double-quoted JavaScript string that is assigned
                    // to innerHTML, which is why double quotes and backslashes in the note are
                    // escaped. The script also makes notesSection visible and uses the page's
                    // jQuery through $.
                    String jsTemplate = "var i = document.createElement('div'); i.className='notes'; i.innerHTML = \"" + noteHeader + noteHeaderMidString + noteHeaderEnd + noteFooter + "\"; document.getElementById('notesSection').appendChild(i); document.getElementById('notesSection').style.display = 'block'; $(\".note-updated\").delay(2500).hide(\"slow\", function() { $(\".note-created-hidden\").show(\"fade\"); });  ";
                    view.loadUrl("javascript:" + jsTemplate);
                }
            }

            // scroll to the bottom of the page if we just added a note
            if (justAddedNote && scrollView != null)
            {
                Log.d(TAG, "scroll to bottom yo");
                // The Handler is created on the thread running this method, the UI thread for
                // onPageFinished, so the posted scroll runs on that thread too.
                final Handler handler = new Handler();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The scroll position is computed 500 ms later, after the appended
                            // notes have had time to lay out; an interrupt just ends the wait
                            // early.
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            //do nothing
                        }

                        handler.post(new Runnable()
                        {
                            @SuppressLint("NewApi")
                            public void run()
                            {
                                // the user may have left the screen during the wait
                                if (DetailContentFragment.this.getView() == null)
                                {
                                    return;
                                }
                                WebView detailContent = (WebView) DetailContentFragment.this.getView().findViewById(R.id.content);

                                // The scroll target is the content height minus half the screen
                                // height. For example, with 3000 pixels of content on a 1920-pixel
                                // screen, 3000 - 1920 / 2 = 2040, which places the end of the
                                // content near the middle of the screen.
                                if (detailContent != null)
                                {
                                    int screenHeight;
                                    // Display.getSize exists only from API 13; older devices read
                                    // getHeight instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
                                    {
                                        Display display = DetailContentFragment.this.getActivity().getWindowManager().getDefaultDisplay();
                                        Point size = new Point();
                                        display.getSize(size);
                                        screenHeight = size.y;
                                    }
                                    else
                                    {
                                        Display display = DetailContentFragment.this.getActivity().getWindowManager().getDefaultDisplay();
                                        screenHeight = display.getHeight();
                                    }

                                    // this is the height of the detail text view
                                    int detailHeight = detailContent.getHeight();

                                    // scroll the view to starting from the bottom (essentially at the first note that was added)
                                    scrollView.scrollTo(0, detailHeight - (screenHeight / 2));
                                }
                            }
                        });
                    }
                }).start();
            }

            // Closed after all the notes have been turned into strings and sent to the page.
            realm.close();
        }
    }

    /**
     * Handle the current page changing
     *
     * @param position
     */
    private void pageChanged(int position)
    {
        // Called by updateContent for the starting index and for each page the user selects. It
        // sets the header title from that item, logs an analytics view for objectives, and shows
        // the left arrow except on the first page and the right arrow except on the last.
        if (this.detailItems != null)
        {
            // An index at or past the end, such as the list size when no name matched, skips the
            // title but still updates the arrows.
            if (position < this.detailItems.size())
            {
                DetailItem detailItem = this.detailItems.get(position);
                if (detailItem != null && detailItem.getName() != null)
                {
                    // Names may contain the HTML entity &amp;; it is turned back into a plain
                    // ampersand for the title.
                    this.setTitle(detailItem.getName().replace("&amp;", "&"));

                    // if this is an objective, track the analytics event
                    if (detailItem instanceof Objective)
                    {
                        if (this.getActivity() != null)
                        {
                            // Only objectives are tracked, and only while the fragment is
                            // attached.
                            AnalyticsHelper.trackDetailView(this.getActivity());
                        }
                    }
                }
            }

            if (this.leftArrow != null)
            {
                if (position == 0)
                {
                    this.leftArrow.setVisibility(View.INVISIBLE);
                }
                else
                {
                    this.leftArrow.setVisibility(View.VISIBLE);
                }
            }

            if (this.rightArrow != null)
            {
                // With five items the right arrow is hidden at position 4; with one item both
                // arrows are hidden at position 0.
                if (position == this.detailItems.size() - 1)
                {
                    this.rightArrow.setVisibility(View.INVISIBLE);
                }
                else
                {
                    this.rightArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up the common core objective named by ccStandardName off the main thread. Back on the
     * main thread it dismisses the progress dialog and shows the result through
     * openRelatedStandard.
     */
    private class FindCCStandardTask extends AsyncTask<Context, Void, Objective>
    {
        @Override
        //<Parameter, progress publishing type, result type>
        protected Objective doInBackground(Context... params)
        {
            // params[0] is the activity passed to execute in openCCStandard.
            return DataHelper.getCCObjectiveByName(ccStandardName, params[0]);
        }

        @Override
        protected void onPostExecute(Objective objective)
        {
            // The dialog is dismissed only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

            openRelatedStandard(objective);
        }
    }

    /**
     * Shared by openCCStandard, which creates it, and FindCCStandardTask, which dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Called by NoteHelper after a note is saved. With a pager, the adapter is given the note and
     * redraws. Otherwise the note is stored in noteAdded and the WebView reload reruns
     * contentLoaded, which labels the note and scrolls to it.
     */
    @Override
    public void onNoteAdded(Note newNote)
    {
        // reset the data in the pager adapter
        if (this.pagerAdapter != null)
        {
            this.pagerAdapter.setNoteAdded(newNote);
            this.pagerAdapter.notifyDataSetChanged();
            this.pagerAdapter.updateViews();
        }
        else
        {
            WebView wv = (WebView) this.getView().findViewById(R.id.content);
            if (wv != null)
            {
                // The field must be set before reload, because addNotesToWebView reads it when the
                // reloaded page finishes.
                this.setNoteAdded(newNote);
                wv.reload();
            }
        }
    }

    /**
     * Follows the same path as onNoteAdded, but uses noteUpdated, so the note is labelled as
     * updated and no scroll happens.
     */
    @Override
    public void onNoteUpdated(Note updatedNote)
    {
        // reset the data in the pager adapter
        if (this.pagerAdapter != null)
        {
            this.pagerAdapter.setNoteUpdated(updatedNote);
            this.pagerAdapter.notifyDataSetChanged();
            this.pagerAdapter.updateViews();
        }
        else
        {
            WebView wv = (WebView) this.getView().findViewById(R.id.content);
            if (wv != null)
            {
                this.setNoteUpdated(updatedNote);
                wv.reload();
            }
        }
    }

    /**
     * No note is passed, so the pages or the WebView are rebuilt from the notes still stored.
     */
    @Override
    public void onNoteDeleted()
    {
        // reset the data in the pager adapter
        if (this.pagerAdapter != null)
        {
            this.pagerAdapter.notifyDataSetChanged();
            this.pagerAdapter.updateViews();
        }
        else
        {
            WebView wv = (WebView) this.getView().findViewById(R.id.content);
            if (wv != null)
            {
                wv.reload();
            }
        }
    }

    /**
     * Listener for internal interactions.
     */
    public interface DetailContentFragmentListener
    {
        /**
         * Called by fontSizeButtonClicked each time the font size panel is opened or closed.
         */
        public Integer onChangeFontSizeClicked();
    }

    /**
     * Set in onAttach; it stays null when the host activity does not implement this interface.
     */
    private DetailContentFragmentListener listener = null;
}
