/*
 * Runs the app's home screen. On launch it starts three background jobs that parse standards,
 * resources and related standards into DataHelper, then builds one of two layouts. Phones get a
 * section list that opens separate activities. Large tablets get a nav bar, list fragments and a
 * detail pane, all navigated in place. On tablets, clicks and back presses change the view-state
 * fields (curStandardsView, curStandard, curGrade, curResourcesView, curResource, parentResource,
 * curResourceItem), and updateTabletUI then redraws the fragments from that state. Recommended
 * items are read from Realm into a slide-up panel whose height is computed from the item count,
 * and a Realm change listener rebuilds it. A broadcast receiver, registered in onStart and
 * unregistered in onStop, updates the site and mastery flags that decide which notices, links and
 * mastery entries are visible.
 */
package com.zalratia.StandardsApp.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.fragment.DefaultHeaderFragment;
import com.zalratia.StandardsApp.app.fragment.DetailContentFragment;
import com.zalratia.StandardsApp.app.fragment.ItemsFragment;
import com.zalratia.StandardsApp.app.fragment.ItemsWithSearchFragment;
import com.zalratia.StandardsApp.app.fragment.MasteryInstructionsFragment;
import com.zalratia.StandardsApp.app.fragment.NavBarFragment;
import com.zalratia.StandardsApp.app.fragment.ObjectivesFragment;
import com.zalratia.StandardsApp.app.fragment.ResourceItemsFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.DeviceHelper;
import com.zalratia.StandardsApp.helper.DisplayHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.helper.SettingsHelper;
import com.zalratia.StandardsApp.helper.SiteHelper;
import com.zalratia.StandardsApp.model.Grade;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.RecommendedItem;
import com.zalratia.StandardsApp.model.Resource;
import com.zalratia.StandardsApp.model.ResourceItem;
import com.zalratia.StandardsApp.model.Standard;
import com.zalratia.StandardsApp.view.OnSwipeTouchListener;
import com.zalratia.StandardsApp.widget.HomeListArrayAdapter;

import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as the shared callback target: the phone section list, the tablet list fragments, the nav
 * bar, the header back buttons and the detail pane's font-size button all report their clicks to
 * this activity.
 */
public class MainActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener, NavBarFragment.OnNavBarFragmentClickListener,
DefaultHeaderFragment.OnDefaultHeaderBackButtonClickListener, DetailContentFragment.DetailContentFragmentListener {

    private static final boolean DEBUG       = false;
    /**
     * Tag passed to every Log call in this class, including the nested receiver and tasks.
     */
    private static final String  TAG         = "MainActivity";

    /**
     * Set to true in ParseStandardsTask.onPostExecute. A phone click on the standards row checks
     * it to decide whether to launch now or wait for the parse.
     */
    private boolean              standardsParsed = false;
    /**
     * Set to true in ParseResourcesTask.onPostExecute and checked the same way for the resources
     * row.
     */
    private boolean              resourcesParsed = false;
    /**
     * Objective name taken from a launch URI. While non-null, ParseStandardsTask opens that
     * objective on completion. openDefaultStandard sets it back to null, so the objective opens
     * only once.
     */
    private String               defaultStandardName = null;
    /**
     * Consumed by handleResourcesUpdated. While true, the next call reloads the resources fragment
     * list from DataHelper and clears the flag.
     */
    private boolean              forcedResourcesRefresh = false;
    /**
     * Consumed by handleStandardsUpdated in the same way for the standards list and its search
     * objectives.
     */
    private boolean              forcedStandardsRefresh = false;
    private boolean              siteEnabled = true;
    /**
     * Decides whether the phone list has a third entry and whether the tablet nav bar shows its
     * mastery button.
     */
    private boolean              masteryEnabled = true;
    /**
     * Indeterminate dialog shown while a deep-linked objective loads or while a phone click waits
     * for parsing. Each launch method dismisses it if it is still showing.
     */
    private ProgressDialog       progressDialog;
    private HomeListArrayAdapter sectionListAdapter = null;
    /**
     * Phone section titles in display order. onItemClick maps click positions to actions by this
     * order.
     */
    private ArrayList<String>    sectionListItems = null;
    private View                 copyrightNoticePhone = null;
    private View                 siteLinkPhone = null;
    private TextView             footerTitlePhone = null;
    private TextView             footerSubtitlePhone = null;
    /**
     * Set when a phone user taps Standards before parsing is done. The parse tasks launch the
     * screen once data is ready, and launchStandards clears the flag.
     */
    private boolean              launchStandardsAfterParsed = false;
    /**
     * Resources counterpart of launchStandardsAfterParsed. It is checked by both parse tasks.
     */
    private boolean              launchResourcesAfterParsed = false;
    /**
     * Created fresh in each onStart and released in onStop, so it is only registered while the
     * activity is started.
     */
    private AppVersionStatusUpdatedBroadcastReceiver appVersionStatusUpdatedBroadcastReceiver;

    /**
     * Depth of the tablet standards drill-down: the list of all standards, the grades of
     * curStandard, or the groups and objectives of curGrade.
     */
    public enum StandardsView {
        STANDARDS,
        GRADES,
        OBJECTIVES,
    }

    /**
     * Depth of the tablet resources drill-down: the top resource list, or the items of
     * curResourceItem if it is set, otherwise of curResource.
     */
    public enum ResourcesView {
        RESOURCES,
        RESOURCE_ITEMS,
    }

    // tablet vars
    private NavBarFragment         navBarFragment    = null;
    /**
     * Each list fragment sits inside one of these layouts. updateTabletUI picks which list is on
     * screen by toggling the layouts' visibility, not the fragments'.
     */
    private RelativeLayout         itemsLayout       = null;
    private RelativeLayout         itemsWithSearchLayout  = null;
    private RelativeLayout         objectivesLayout  = null;
    private RelativeLayout         resourceItemsLayout = null;
    private ItemsFragment          itemsFragment     = null;
    private ItemsWithSearchFragment itemsWithSearchFragment = null;
    private ObjectivesFragment     objectivesFragment = null;
    private ResourceItemsFragment  resourceItemsFragment = null;
    /**
     * Right-hand pane where a clicked objective or leaf resource item is shown. It also receives
     * orientation changes and font scaling.
     */
    private DetailContentFragment  detailContentFragment = null;
    /**
     * Placeholder logo shown in the detail area until content is opened. It is hidden whenever an
     * objective, leaf item or the mastery screen is shown.
     */
    private RelativeLayout         homeLogoLayout    = null;
    private RelativeLayout         masteryInstructionsLayout = null;
    private RelativeLayout         masteryFormLayout = null;
    private View                   siteLinkPortrait       = null;
    private View                   copyrightNoticePortrait = null;
    private View                   siteLinkLandscape       = null;
    private View                   copyrightNoticeLandscape = null;

    /**
     * Starts at the top standards list. Item clicks move it deeper and the header back button
     * moves it up one level.
     */
    private StandardsView          curStandardsView = StandardsView.STANDARDS;
    /**
     * Standard whose grades are listed at the GRADES level. It is set from DataHelper by list
     * index.
     */
    private Standard               curStandard = null;
    /**
     * Grade whose objectives are listed at the OBJECTIVES level. It is taken from the grades list
     * the user clicked.
     */
    private Grade                  curGrade = null;

    private ResourcesView          curResourcesView = ResourcesView.RESOURCES;
    /**
     * Resource chosen from the top list. It supplies the icon, and also the items when
     * curResourceItem is null.
     */
    private Resource               curResource = null;
    /**
     * Set when a resource item with children is opened. The back button then returns to
     * curResource's own items instead of the top list.
     */
    private Resource               parentResource = null;
    /**
     * Nested item whose children are listed. It is null when the top-level items of curResource
     * are shown.
     */
    private ResourceItem           curResourceItem = null;

    /**
     * All RecommendedItem rows from Realm. It may be null, which numRecItems treats as zero items.
     */
    private RealmResults<RecommendedItem> recItems;
    /**
     * Slide-up panel whose height is animated between collapsed and expanded.
     */
    private RelativeLayout         recItemsView;
    /**
     * Background behind the open panel. It is shown only while the panel is exposed, and tapping
     * it toggles the panel closed.
     */
    private RelativeLayout         recItemsBGView;
    /**
     * Vertical container filled with one summary row per item, with dividers between rows.
     */
    private LinearLayout           recItemsListView;

    /**
     * True while the panel is expanded. It is flipped at the end of each toggle that actually
     * animates.
     */
    private boolean        recItemsViewExposed = false;
    /**
     * Panel sizes in dp, each converted separately with DisplayHelper.convertDpToPixel. For 3
     * items on a phone, the expanded height is 20 + 0 + 3×60 + 2×1 = 202 dp of content plus the 47
     * dp collapsed height, 249 dp in total. On a large tablet it is 20 + 20 + 180 + 2 + 1 = 223
     * dp.
     */
    private final int recItemsTopMargin = 20;
    private final int recItemsBotMarginSmall = 0;
    private final int recItemsBotMarginLarge = 20;
    private final int recItemsBorderHeight = 1;
    private final int recItemsBorderSideMargin = 16;
    private final int recItemsSummaryHeight = 60;
    private final int recItemsViewDefaultHeightSmall = 47;
    private final int recItemsViewDefaultHeightLarge = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which is why the title
        // removal comes first.
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        siteEnabled = SettingsHelper.isSiteEnabled(this);
        masteryEnabled = SettingsHelper.isMasteryEnabled(this);

        defaultStandardName = null;
        Uri data = getIntent().getData();
        if (data != null) {
            if (data.toString().contains("ccss://standard/")) {
                defaultStandardName = data.toString().replace("ccss://standard/", "");
                progressDialog = ProgressDialog.show(this, "", "Loading " + defaultStandardName + "...", true);
            }
        }

        Log.d(TAG, "on create, time to parse standards");
        // The three parses run as AsyncTasks. Their onPostExecute methods run on the main thread
        // and set the parsed flags, refresh the lists and fire any pending launch.
        this.standardsParsed = false;
        this.resourcesParsed = false;
        new ParseStandardsTask().execute(null, null, null);
        new ParseResourcesTask().execute(null, null, null);
        new ParseRelatedStandardsTask().execute(null, null, null);

        // The same isLargeTablet check is used throughout this class. Phone-only view fields stay
        // null on tablets and tablet-only fields stay null on phones, so each branch must touch
        // only its own fields.
        if (!DeviceHelper.isLargeTablet(this)) {
            setupPhoneUI();
        }
        else {
            setupTabletUI();
        }

        // Registers the Realm listener and builds the recommended panel once the views above
        // exist, since the panel code reads recItemsView and recItemsListView.
        setupForRecommendedItems(true);

        Log.d(TAG, "onCreate End");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Settings may have changed while the activity was paused, so the flags are re-read and
        // the recommended panel is rebuilt.
        siteEnabled = SettingsHelper.isSiteEnabled(this);
        masteryEnabled = SettingsHelper.isMasteryEnabled(this);
        setupForRecommendedItems(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forces both fragment lists to reload from DataHelper each time the activity becomes
        // visible.
        handleContentUpdated();

        // A new receiver is made on each start. onStop unregisters it and drops the reference,
        // which keeps register and unregister paired.
        this.appVersionStatusUpdatedBroadcastReceiver = new AppVersionStatusUpdatedBroadcastReceiver();
        this.appVersionStatusUpdatedBroadcastReceiver.register();

        EasyTracker.getInstance().activityStart(this);
        AnalyticsHelper.trackHomeView(this);

        // On phones, adds or removes the third section entry to match masteryEnabled. On tablets
        // this is done by updateTabletUI through handleContentUpdated.
        if (!DeviceHelper.isLargeTablet(this)) {
            updatePhoneUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here keeps broadcasts from calling updateUI while the activity is stopped.
        EasyTracker.getInstance().activityStop(this);
        Log.d(TAG, "onStop");

        if (this.appVersionStatusUpdatedBroadcastReceiver != null) {
            this.appVersionStatusUpdatedBroadcastReceiver.unregister();
            this.appVersionStatusUpdatedBroadcastReceiver = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles the change itself instead of being recreated.
        // Without this call, the portrait and landscape notice pairs would keep the old
        // orientation's visibility.
        super.onConfigurationChanged(newConfig);
        updateCopyrightAndSiteLink(newConfig);

        if (this.detailContentFragment != null) {
            this.detailContentFragment.handleOrientationChange(newConfig);
        }
    }

    @Override
    protected void handleContentUpdated() {
        // Sets both forced flags before calling the handlers, so the standards and resources
        // fragments get fresh lists from DataHelper. The handlers clear the flags again.
        Log.d(TAG, "handleContentUpdated!");
        this.forcedStandardsRefresh = true;
        this.forcedResourcesRefresh = true;
        handleStandardsUpdated();
        handleResourcesUpdated();
        handleRelatedStandardsUpdated();

        super.handleContentUpdated();
    }

    // called when standards have just been parsed (or updated)
    private void handleStandardsUpdated() {
        // The fragment lists are only reloaded while the forced flag is set. Parses that finish
        // without it still redraw the tablet UI below, but do not push new lists here.
        if (this.forcedStandardsRefresh) {
            this.forcedStandardsRefresh = false;
            // itemsWithSearchFragment is only assigned in setupTabletUI, so on phones this block
            // does nothing beyond clearing the flag.
            if (this.itemsWithSearchFragment != null) {
                this.itemsWithSearchFragment.setListItems(DataHelper.getStandards());
                this.itemsWithSearchFragment.setAllSearchObjectivesFromStandards(DataHelper.getStandards());
            }
        }

        // On tablets the whole visible level is redrawn, so a parse that finishes while a level is
        // showing updates it in place.
        if (DeviceHelper.isLargeTablet(getApplicationContext())) {
            updateTabletUI();
        }
    }

    // called when resources have just been parsed (or updated)
    private void handleResourcesUpdated() {
        if (this.forcedResourcesRefresh) {
            this.forcedResourcesRefresh = false;
            // Null on phones, where the resources list lives in ResourcesActivity.
            if (this.itemsFragment != null) {
                this.itemsFragment.setListItems(DataHelper.getResources());
            }
        }
    }

    // called when the related standards have completed parsing (or updated)
    private void handleRelatedStandardsUpdated() {
    }

    /**
     * addChangeListener is false when called from the Realm listener itself, so the listener does
     * not register itself again. Steps run in order: reload the results, rebuild the rows, then
     * resize the panel to the new count.
     */
    private void setupForRecommendedItems(boolean addChangeListener) {
        Log.d(TAG, "setupForRecommendedItems");
        if (addChangeListener) {
            try {
                // A failing getRealm or registration is only logged. The panel is still built from
                // whatever setupRecItems can read.
                this.getRealm().addChangeListener(this.realmChangeListener);
                Log.d(TAG, "setupForRecommendedItems - realm change listener is setup");
            }
            catch (Exception e) {
                Log.e(TAG, "realm setup exception", e);
            }
        }

        setupRecItems();
        addRecItemsToView();
        // Defaults to re-running the toggle so the panel height follows the item count.
        boolean forceToggle = true;

        // if there are no rec items, and we're viewing on a phone and the height is already set to the default collapsed state, then we don't need to call toggle
        if (!DeviceHelper.isLargeTablet(this) && this.numRecItems() == 0 && this.recItemsView != null && this.recItemsView.getHeight() == DisplayHelper.convertDpToPixel(this.recItemsViewDefaultHeightSmall, this)) {
            forceToggle = false;
        }

        // Pre-flipping the flag means the toggle flips it back. The panel keeps its open or closed
        // state, but its height is re-animated from the current height to match the new item
        // count.
        // With no items the panel is hidden and the toggle returns early, so the flag stays.
        if (forceToggle && this.numRecItems() > 0) {
            // Worked case: the panel is open with 2 items and a third arrives. The flag is set to
            // false, the toggle then animates from the current height up to the 3-item height and
            // sets the flag back to true.
            Log.d(TAG, "forceToggle!");
            this.recItemsViewExposed = !this.recItemsViewExposed;
            toggleRecItemsView(true);
        }
    }

    private void setupPhoneUI() {
        // Tapping the logo hands off to SiteHelper.logoClicked, the same handler as the tablet
        // site links.
        ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClicked();
            }
        });

        ImageView heading = (ImageView) findViewById(R.id.heading);

        setupPhoneCopyrightNotice();
        setupPhoneFooterText();

        // make sure any settings are up to date, in case settings updated right when the app was opened
        this.updateCopyrightAndSiteLink(this.getResources().getConfiguration());

        // Built in a fixed order (Standards, Resources, then the mastery entry only if enabled).
        // onItemClick relies on this order for positions 0, 1 and 2.
        this.sectionListItems = new ArrayList<String>();
        this.sectionListItems.add("Standards");
        this.sectionListItems.add("Resources");
        if (this.masteryEnabled) {
            this.sectionListItems.add("ZalraTia");
        }
        // Holds a reference to sectionListItems, so updatePhoneUI can change that list and call
        // notifyDataSetChanged.
        this.sectionListAdapter = new HomeListArrayAdapter(this, R.layout.list_item_title_icon_variable_height, this.sectionListItems);

        ListView sectionListView = (ListView) findViewById(R.id.sectionList);
        sectionListView.setOnItemClickListener(this);
        sectionListView.setAdapter(this.sectionListAdapter);

        recItemsView = (RelativeLayout) findViewById(R.id.recItemsView);
        // Swipe up only opens and swipe down only closes. The exposed checks keep a swipe in the
        // wrong direction from toggling.
        this.recItemsView.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                if (!MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }

            public void onSwipeBottom() {
                if (MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }
        });

        recItemsBGView = (RelativeLayout) findViewById(R.id.recItemsBackgroundView);
        // The background is visible only while the panel is exposed, so a tap on it always closes
        // the panel.
        this.recItemsBGView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleRecItemsView();
            }
        });

        recItemsListView = (LinearLayout) findViewById(R.id.recItemsListView);
        Button recItemsToggleButton = (Button) findViewById(R.id.recItemsToggleButton);
        recItemsToggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleRecItemsView();
            }
        });
        // The toggle button gets its own swipe handling, with a timing check so a short tap acts
        // as a click.
        recItemsToggleButton.setOnTouchListener(new OnSwipeTouchListener(this) {
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public void onSwipeTop() {
                if (!MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }

            @Override
            public void onSwipeBottom() {
                if (MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }

            // a short touch is treated as a click and toggles the view
            public boolean onTouch(View v, MotionEvent event) {
                // Example: down at 1000 ms and up at 1150 ms is 150 ms, under 200, so the panel
                // toggles and true consumes the event. Up at 1300 ms is 300 ms, so the event goes
                // on to the swipe detector instead.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    }
                    // A long press has no break here, so control leaves the switch and the event
                    // reaches super.onTouch for swipe detection.
                    case MotionEvent.ACTION_UP: {
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            MainActivity.this.toggleRecItemsView();
                            return true;
                        }
                    }
                }
                return super.onTouch(v, event);
            }
        });
    }

    @SuppressLint("NewApi")
    private void setupPhoneCopyrightNotice() {
        // The same view id is a WebView when buildingForNgss() is true and a TextView otherwise.
        // The casts below depend on that.
        this.copyrightNoticePhone = findViewById(R.id.copyrightNotice);

        if (BuildHelper.buildingForNgss()) {
            WebView copyrightNoticeWebView = (WebView) this.copyrightNoticePhone;
            // With the site disabled, the notice is loaded from the no-link asset, so it has no
            // link to the site.
            if (this.siteEnabled) {
                copyrightNoticeWebView.loadUrl("file:///android_asset/data/copyright_phone.html");
            }
            else {
                copyrightNoticeWebView.loadUrl("file:///android_asset/data/copyright_phone_no_link.html");
            }
            // Transparent background so the footer colour behind the WebView shows through.
            copyrightNoticeWebView.setBackgroundColor(Color.TRANSPARENT);

            // setLayerType only exists from API 11 (Honeycomb). This runtime check is what lets
            // the NewApi lint warning be suppressed on the method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                copyrightNoticeWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }
        else {
            TextView copyrightNoticeTextView = (TextView) this.copyrightNoticePhone;
            copyrightNoticeTextView.setTypeface(FontHelper.getCopyrightTypeface(this));
        }
    }

    private void setupPhoneFooterText() {
        // The footer is optional in the layout, so everything is skipped when it is absent.
        footerTitlePhone = (TextView) findViewById(R.id.footerTitle);
        if (footerTitlePhone != null) {
            Spannable s = (Spannable) Html.fromHtml("<i>Brought to you by</i> <b>ZalraTia</b>");
            // A SpannableString copy is made before the size span is added.
            SpannableString ss=  new SpannableString(s);
            // Worked example: the spanned text is "Brought to you by ZalraTia". "Brought to
            // you by" is 17 characters, so 17 to the end covers the space plus "ZalraTia",
            // shown 1.2 times larger. If the HTML text changes, this offset must change with it.
            ss.setSpan(new RelativeSizeSpan(1.2f), 17, ss.length(), 0); // set size

            footerTitlePhone.setText(ss);
            footerTitlePhone.setTypeface(FontHelper.getViewSubTitleTypeface(this));
        }

        AndroidResourceHelper.getInstance();
        footerSubtitlePhone = null;

        if (footerSubtitlePhone != null) {
            Spannable span = (Spannable) Html.fromHtml("ZalraTia serves over <b>1 million</b> teachers and <b>21 million</b> students worldwide.");
            footerSubtitlePhone.setText(span);
            footerSubtitlePhone.setTypeface(FontHelper.getViewSubTitleTypeface(this));
        }
    }

    private void setupTabletUI() {
        // The nav bar fragment is declared in the tablet layout. This activity receives its option
        // and recommended-button clicks.
        navBarFragment = (NavBarFragment) getSupportFragmentManager().findFragmentById(R.id.navBarFragment);
        navBarFragment.setOnOptionClickListener(this);

        homeLogoLayout = (RelativeLayout) findViewById(R.id.homeLogoLayout);
        // Non-ngss builds show the logo images and hide the text labels. The ids are resolved by
        // name through AndroidResourceHelper rather than R.id constants.
        if (!BuildHelper.buildingForNgss()) {
            AndroidResourceHelper res = AndroidResourceHelper.getInstance();

            View homeLogoImages = findViewById(res.getResourceId("id/homeLogoImages"));
            View homeLogoLabels = findViewById(res.getResourceId("id/homeLogoLabels"));
            // The title and subtitle are set up only when the labels view exists in the layout.
            if (homeLogoLabels != null) {
                TextView logoLabelTitle = (TextView) findViewById(res.getResourceId("id/logoLabelTitle"));
                logoLabelTitle.setText(getStateNameText());
                logoLabelTitle.setTypeface(FontHelper.getViewTitleTypeface(this));

                TextView logoLabelSubtitle = (TextView) findViewById(res.getResourceId("id/logoLabelSubtitle"));
                logoLabelSubtitle.setTypeface(FontHelper.getViewSubTitleTypeface(this));
            }

            homeLogoImages.setVisibility(View.VISIBLE);
            homeLogoLabels.setVisibility(View.GONE);
        }

        setupTabletCopyrightNotice();

        // Both site links, portrait and landscape, open the site through logoClicked. Only one is
        // visible at a time.
        this.siteLinkPortrait = findViewById(R.id.siteLinkPortrait);
        this.siteLinkPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClicked();
            }
        });

        this.siteLinkLandscape = findViewById(R.id.siteLinkLandscape);
        this.siteLinkLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClicked();
            }
        });

        // Applies the notice and link visibility for the orientation the activity starts in.
        updateCopyrightAndSiteLink(this.getResources().getConfiguration());

        // The overlay is shown only while the font-size panel is open. Tapping it calls
        // fontSizeButtonClicked, which fades the panel out.
        final View changeFontSizeOverlayLayout = findViewById(R.id.changeFontSizeOverlayLayout);
        if (changeFontSizeOverlayLayout != null) {
            changeFontSizeOverlayLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "font size overlay clicked");
                    fontSizeButtonClicked();
                }
            });
        }

        // The three buttons pass percentages of 100, 133 and 166.
        // updateFontSizeButtonsBasedOnScale compares the stored scale with these same numbers, so
        // they must change together. Each button also closes the panel after scaling.
        ImageView smallFontSizeButton = (ImageView) findViewById(R.id.fontSizeSmallButton);
        if (smallFontSizeButton != null) {
            smallFontSizeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    scaleFont(100);
                    fontSizeButtonClicked();
                }
            });
        }

        ImageView mediumFontSizeButton = (ImageView) findViewById(R.id.fontSizeMediumButton);
        if (mediumFontSizeButton != null) {
            mediumFontSizeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    scaleFont(133);
                    fontSizeButtonClicked();
                }
            });
        }

        ImageView largeFontSizeButton = (ImageView) findViewById(R.id.fontSizeLargeButton);
        if (largeFontSizeButton != null) {
            largeFontSizeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    scaleFont(166);
                    fontSizeButtonClicked();
                }
            });
        }

        // Highlights the button for the scale stored in preferences, so it matches on first show.
        updateFontSizeButtonsBasedOnScale();

        // Each list fragment reports item clicks and back clicks to this activity. hideHeaderItems
        // starts each one in its top-level look, and updateTabletUI shows the headers when
        // drilling down.
        itemsLayout = (RelativeLayout) findViewById(R.id.listItemsLayout);
        itemsFragment = (ItemsFragment) getSupportFragmentManager().findFragmentById(R.id.listItemsFragment);
        itemsFragment.setListOnItemClickListener(this);
        itemsFragment.hideHeaderItems();
        itemsFragment.setOnBackButtonClickListener(this);
        itemsLayout.setVisibility(View.GONE);

        // The standards list is the only list layout not hidden here, so it is what the tablet
        // shows first. It also reports clicks in its search results list.
        itemsWithSearchLayout = (RelativeLayout) findViewById(R.id.listItemsWithSearchLayout);
        itemsWithSearchFragment = (ItemsWithSearchFragment) getSupportFragmentManager().findFragmentById(R.id.listItemsWithSearchFragment);
        itemsWithSearchFragment.setListOnItemClickListener(this);
        itemsWithSearchFragment.setSearchListOnItemClickListener(this);
        itemsWithSearchFragment.hideHeaderItems();
        itemsWithSearchFragment.setOnBackButtonClickListener(this);

        objectivesLayout = (RelativeLayout) findViewById(R.id.objectivesLayout);
        objectivesFragment = (ObjectivesFragment) getSupportFragmentManager().findFragmentById(R.id.objectivesFragment);
        objectivesFragment.setListOnItemClickListener(this);
        objectivesFragment.setSearchListOnItemClickListener(this);
        objectivesFragment.hideHeaderItems();
        objectivesFragment.setOnBackButtonClickListener(this);
        objectivesLayout.setVisibility(View.GONE);

        resourceItemsLayout = (RelativeLayout) findViewById(R.id.resourceItemsLayout);
        resourceItemsFragment = (ResourceItemsFragment) getSupportFragmentManager().findFragmentById(R.id.resourceItemsFragment);
        resourceItemsFragment.setListOnItemClickListener(this);
        resourceItemsFragment.hideHeaderItems();
        resourceItemsFragment.setOnBackButtonClickListener(this);
        resourceItemsLayout.setVisibility(View.GONE);

        // The detail fragment is looked up once here. scaleFont looks it up again by id on each
        // call.
        detailContentFragment = (DetailContentFragment) getSupportFragmentManager().findFragmentById(R.id.detailContentFragment);
        // The mastery layouts start INVISIBLE and are shown only when the MASTERY option is
        // picked. resetTabletUIToHome hides them again.
        masteryInstructionsLayout = (RelativeLayout) findViewById(R.id.masteryInstructionsLayout);
        masteryInstructionsLayout.setVisibility(View.INVISIBLE);
        masteryFormLayout = (RelativeLayout) findViewById(R.id.masteryFormLayout);
        masteryFormLayout.setVisibility(View.INVISIBLE);

        // Same panel wiring as on phones, minus the toggle button. On tablets the nav bar's
        // recommended button opens the panel through onRecItemsButtonClicked.
        recItemsView = (RelativeLayout) findViewById(R.id.recItemsView);
        this.recItemsView.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeTop() {
                if (!MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }

            public void onSwipeBottom() {
                if (MainActivity.this.recItemsViewExposed) {
                    MainActivity.this.toggleRecItemsView();
                }
            }
        });

        recItemsBGView = (RelativeLayout) findViewById(R.id.recItemsBackgroundView);
        this.recItemsBGView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleRecItemsView();
            }
        });

        recItemsListView = (LinearLayout) findViewById(R.id.recItemsListView);
    }

    @SuppressLint("NewApi")
    private void setupTabletCopyrightNotice() {
        // The tablet has portrait and landscape notices. Both are prepared here with the same
        // asset, so either can be shown when the orientation changes.
        this.copyrightNoticePortrait = findViewById(R.id.copyrightNoticePortrait);
        this.copyrightNoticeLandscape = findViewById(R.id.copyrightNoticeLandscape);

        // As on phones, the views are WebViews when buildingForNgss() is true and TextViews
        // otherwise.
        if (BuildHelper.buildingForNgss()) {
            WebView copyrightNoticePortraitWebView = (WebView) this.copyrightNoticePortrait;
            WebView copyrightNoticeLandscapeWebView = (WebView) this.copyrightNoticeLandscape;

            if (this.siteEnabled) {
                copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
            }
            else {
                copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
            }
            copyrightNoticePortraitWebView.setBackgroundColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                copyrightNoticePortraitWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            if (this.siteEnabled) {
                copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
            }
            else {
                copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
            }
            copyrightNoticeLandscapeWebView.setBackgroundColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                copyrightNoticeLandscapeWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }
        else {
            TextView copyrightNoticePortraitTextView = (TextView) this.copyrightNoticePortrait;
            TextView copyrightNoticeLandscapeTextView = (TextView) this.copyrightNoticeLandscape;

            copyrightNoticePortraitTextView.setTypeface(FontHelper.getCopyrightTypeface(this));
            copyrightNoticeLandscapeTextView.setTypeface(FontHelper.getCopyrightTypeface(this));
        }
    }

    private String getStateNameText() {
        String name = "";
        if (name.toLowerCase().equals("arizona") ||
            name.toLowerCase().equals("ohio")) {
            name += "'s";
        }
        return name;
    }

    private void logoClicked() {
        // Delegates to SiteHelper with this activity as context. The phone logo and both tablet
        // site links share this handler.
        SiteHelper.logoClicked(this);
    }

    /**
     * Called by the broadcast receiver after a site or mastery flag changes. It reapplies
     * layout-specific visibility and then rebuilds the recommended rows.
     */
    private void updateUI() {
        if (!DeviceHelper.isLargeTablet(this)) {
            updatePhoneUI();
        }
        else {
            updateTabletUI();
        }

        this.addRecItemsToView();
    }

    /**
     * Adds or removes the ZalraTia entry to follow the current setting. contains() prevents
     * adding it twice.
     */
    private void updatePhoneUI() {
        if (this.masteryEnabled) {
            if (!this.sectionListItems.contains("ZalraTia")) {
                this.sectionListItems.add("ZalraTia");
                this.sectionListAdapter.notifyDataSetChanged();
            }
        }
        else {
            // remove does nothing when the entry is absent, so calling it again is harmless. The
            // adapter is notified in either case.
            this.sectionListItems.remove("ZalraTia");
            this.sectionListAdapter.notifyDataSetChanged();
        }

        this.updateCopyrightAndSiteLink(this.getResources().getConfiguration());
    }

    private void updateCopyrightAndSiteLink(Configuration config) {
        // Builds where buildingForNgss() is true have WebView notices that must reload their asset
        // when siteEnabled changes, so they use the separate method.
        if (BuildHelper.buildingForNgss()) {
            this.updateCopyrightAndSiteLinkNgss(config);
            return;
        }

        // tablet
        if (DeviceHelper.isLargeTablet(this)) {
            // tablet, landscape mode & site enabled
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT && this.siteEnabled) {
                this.copyrightNoticePortrait.setVisibility(View.GONE);
                this.siteLinkPortrait.setVisibility(View.GONE);

                this.copyrightNoticeLandscape.setVisibility(View.VISIBLE);
                if (this.siteEnabled) {
                    this.siteLinkLandscape.setVisibility(View.VISIBLE);
                }
                else {
                    this.siteLinkLandscape.setVisibility(View.INVISIBLE);
                }
            }

            // tablet, portrait mode || site not enabled
            else {
                this.copyrightNoticePortrait.setVisibility(View.VISIBLE);
                if (this.siteEnabled) {
                    this.siteLinkPortrait.setVisibility(View.VISIBLE);
                }
                else {
                    this.siteLinkPortrait.setVisibility(View.INVISIBLE);
                }

                this.copyrightNoticeLandscape.setVisibility(View.GONE);
                this.siteLinkLandscape.setVisibility(View.GONE);

                if (this.siteEnabled) {
                }
            }
        }
        // phone (small tablet or phone)
        else {
            // phone, landscape
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT && !DeviceHelper.isSmallTablet(this)) {
                // INVISIBLE keeps the notice's space in the layout. The ngss method uses GONE at
                // the same step instead.
                this.copyrightNoticePhone.setVisibility(View.INVISIBLE);
                if (this.siteLinkPhone != null) {
                    this.siteLinkPhone.setVisibility(View.GONE);
                }
                if (this.footerTitlePhone != null) {
                    this.footerTitlePhone.setVisibility(View.GONE);
                }
                if (this.footerSubtitlePhone != null) {
                    this.footerSubtitlePhone.setVisibility(View.GONE);
                }
            }
            // phone, portrait
            else {
                this.copyrightNoticePhone.setVisibility(View.VISIBLE);
                if (this.siteLinkPhone != null) {
                    if (this.siteEnabled) {
                        this.siteLinkPhone.setVisibility(View.VISIBLE);
                    }
                    else {
                        this.siteLinkPhone.setVisibility(View.INVISIBLE);
                    }
                }
                if (this.footerTitlePhone != null) {
                    this.footerTitlePhone.setVisibility(View.VISIBLE);
                }
                if (this.footerSubtitlePhone != null) {
                    this.footerSubtitlePhone.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Casts all three notice fields even though only one layout's fields are set. Casting a null
     * reference succeeds, and each branch below uses only its own device's views.
     */
    private void updateCopyrightAndSiteLinkNgss(Configuration config) {
        WebView copyrightNoticePortraitWebView = (WebView) this.copyrightNoticePortrait;
        WebView copyrightNoticeLandscapeWebView = (WebView) this.copyrightNoticeLandscape;
        WebView copyrightNoticePhoneWebView = (WebView) this.copyrightNoticePhone;

        // tablet
        if (DeviceHelper.isLargeTablet(this)) {
            // tablet, landscape mode & site enabled
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT && this.siteEnabled) {
                copyrightNoticePortraitWebView.setVisibility(View.GONE);
                this.siteLinkPortrait.setVisibility(View.GONE);

                copyrightNoticeLandscapeWebView.setVisibility(View.VISIBLE);

                // Both tablet notices reload the linked or unlinked asset on every call, so
                // whichever one becomes visible after a rotation already matches siteEnabled.
                if (this.siteEnabled) {
                    copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
                    copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
                    this.siteLinkLandscape.setVisibility(View.VISIBLE);
                }
                else {
                    copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                    copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                    this.siteLinkLandscape.setVisibility(View.INVISIBLE);
                }
            }

            // tablet, portrait mode || site not enabled
            else {
                copyrightNoticePortraitWebView.setVisibility(View.VISIBLE);
                if (this.siteEnabled) {
                    copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
                    copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet.html");
                    this.siteLinkPortrait.setVisibility(View.VISIBLE);
                }
                else {
                    copyrightNoticePortraitWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                    copyrightNoticeLandscapeWebView.loadUrl("file:///android_asset/data/copyright_tablet_no_link.html");
                    this.siteLinkPortrait.setVisibility(View.INVISIBLE);
                }

                copyrightNoticeLandscapeWebView.setVisibility(View.GONE);
                this.siteLinkLandscape.setVisibility(View.GONE);
            }
        }
        // phone (small tablet or phone)
        else {
            // phone, landscape
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT && !DeviceHelper.isSmallTablet(this)) {
                // Phone landscape removes the notice from the layout (GONE), unlike the non-ngss
                // method, which leaves its space (INVISIBLE).
                this.copyrightNoticePhone.setVisibility(View.GONE);
                if (this.siteLinkPhone != null) {
                    this.siteLinkPhone.setVisibility(View.GONE);
                }
                if (this.footerTitlePhone != null) {
                    this.footerTitlePhone.setVisibility(View.GONE);
                }
                if (this.footerSubtitlePhone != null) {
                    this.footerSubtitlePhone.setVisibility(View.GONE);
                }
            }
            // phone, portrait
            else {
                this.copyrightNoticePhone.setVisibility(View.VISIBLE);
                // The phone asset reload happens only inside the siteLinkPhone null check.
                if (this.siteLinkPhone != null) {
                    if (this.siteEnabled) {
                        copyrightNoticePhoneWebView.loadUrl("file:///android_asset/data/copyright_phone.html");
                        this.siteLinkPhone.setVisibility(View.VISIBLE);
                    }
                    else {
                        copyrightNoticePhoneWebView.loadUrl("file:///android_asset/data/copyright_phone_no_link.html");
                        this.siteLinkPhone.setVisibility(View.INVISIBLE);
                    }
                }
                if (this.footerTitlePhone != null) {
                    this.footerTitlePhone.setVisibility(View.VISIBLE);
                }
                if (this.footerSubtitlePhone != null) {
                    this.footerSubtitlePhone.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Redraws the tablet from the current nav option and view-state fields. Every drill-down, back
     * press, option change and finished standards parse ends here.
     */
    private void updateTabletUI() {
        if (this.masteryEnabled) {
            navBarFragment.getMasteryButton().setVisibility(View.VISIBLE);
        }
        else {
            navBarFragment.getMasteryButton().setVisibility(View.INVISIBLE);
        }

        if (this.siteEnabled) {
            // Only the site link for the current orientation is changed. The other one keeps
            // whatever updateCopyrightAndSiteLink last set.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.siteLinkPortrait.setVisibility(View.VISIBLE);
            }
            else {
                this.siteLinkLandscape.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.siteLinkPortrait.setVisibility(View.INVISIBLE);
            }
            else {
                this.siteLinkLandscape.setVisibility(View.INVISIBLE);
            }
        }

        if (navBarFragment.getCurOption() == NavBarFragment.Option.STANDARDS) {
            // The instructions fragment's video pager is started only for MASTERY, so it is
            // stopped whenever standards or resources are shown.
            MasteryInstructionsFragment instrFrag = (MasteryInstructionsFragment) getSupportFragmentManager().findFragmentById(R.id.masteryInstructionsFragment);
            if (instrFrag != null) {
                instrFrag.stopVideoPagerAnimation();
            }

            if (this.curStandardsView == StandardsView.STANDARDS) {
                AnalyticsHelper.trackStandardsView(this);
                itemsWithSearchFragment.hideHeaderItems();
                // -1 is the icon value passed for the top list, while deeper levels pass the
                // standard's own icon resource.
                itemsWithSearchFragment.setListIconImageResource(-1);
                itemsWithSearchFragment.setListItems(DataHelper.getStandards());
                itemsWithSearchFragment.setAllSearchObjectivesFromStandards(DataHelper.getStandards());

                objectivesLayout.setVisibility(View.GONE);
                itemsWithSearchLayout.setVisibility(View.VISIBLE);
                // If DataHelper has no standards yet, a parse is started with the forced flag set.
                // When it finishes, handleStandardsUpdated fills this list and redraws.
                if (DataHelper.getStandards() == null) {
                    Log.d(TAG, "standards are null, need to parse them");
                    forcedStandardsRefresh = true;
                    new ParseStandardsTask().execute(null, null, null);
                }
            }
            else if (this.curStandardsView == StandardsView.GRADES) {
                AnalyticsHelper.trackStandardView(this);
                itemsWithSearchFragment.showHeaderItems();
                itemsWithSearchFragment.hideLogoAndBreadcrumbs();
                // Reads curStandard, so the GRADES level must only be entered after curStandard is
                // set. onItemClick moves back to STANDARDS when the lookup returns null.
                itemsWithSearchFragment.setListIconImageResource(this.curStandard.getIconResource());
                itemsWithSearchFragment.setTitle(this.curStandard.getName());
                itemsWithSearchFragment.setListItems(this.curStandard.getGrades());
                itemsWithSearchFragment.setAllSearchObjectives(this.curStandard.getObjectives());

                objectivesLayout.setVisibility(View.GONE);
                itemsWithSearchLayout.setVisibility(View.VISIBLE);
            }
            else if (this.curStandardsView == StandardsView.OBJECTIVES) {
                AnalyticsHelper.trackGradeView(this);
                objectivesFragment.showHeaderItems();
                objectivesFragment.hideLogoAndBreadcrumbs();
                objectivesFragment.setTitle(this.curGrade.getName());
                // The objectives list mixes groups and objectives. onItemClick only opens rows
                // that are Objective instances, so clicking a group row does nothing.
                objectivesFragment.setListItems(this.curGrade.getGroupsAndObjectives());
                objectivesFragment.setAllSearchObjectives(this.curGrade.getObjectives());

                objectivesLayout.setVisibility(View.VISIBLE);
                itemsWithSearchLayout.setVisibility(View.GONE);
            }

            this.resourceItemsLayout.setVisibility(View.GONE);
            this.itemsLayout.setVisibility(View.GONE);
        }
        else if (navBarFragment.getCurOption() == NavBarFragment.Option.RESOURCES) {
            MasteryInstructionsFragment instrFrag = (MasteryInstructionsFragment) getSupportFragmentManager().findFragmentById(R.id.masteryInstructionsFragment);
            if (instrFrag != null) {
                instrFrag.stopVideoPagerAnimation();
            }

            if (this.curResourcesView == ResourcesView.RESOURCES) {
                AnalyticsHelper.trackResourcesView(this);
                itemsFragment.setListItems(DataHelper.getResources());

                itemsLayout.setVisibility(View.VISIBLE);
                resourceItemsLayout.setVisibility(View.GONE);

                // Same pattern as standards: a missing resource list starts a forced parse, and
                // handleResourcesUpdated fills the list when it is done.
                if (DataHelper.getResources() == null) {
                    forcedResourcesRefresh = true;
                    new ParseResourcesTask().execute(null, null, null);
                }
            }
            else if (this.curResourcesView == ResourcesView.RESOURCE_ITEMS) {
                AnalyticsHelper.trackResourcesSubjectView(this);
                resourceItemsFragment.showHeaderItems();
                resourceItemsFragment.hideLogoAndBreadcrumbs();
                resourceItemsFragment.setListIconImageResource(this.curResource.getIconResource());
                // When a nested item has been opened, its name and children are listed. Otherwise
                // the top-level items of curResource are.
                if (this.curResourceItem != null) {
                    resourceItemsFragment.setTitle(this.curResourceItem.getName());
                    resourceItemsFragment.setListItems((ArrayList) this.curResourceItem.getItems());
                }
                else {
                    resourceItemsFragment.setTitle(this.curResource.getName());
                    resourceItemsFragment.setListItems((ArrayList) this.curResource.getItems());
                }

                itemsLayout.setVisibility(View.GONE);
                resourceItemsLayout.setVisibility(View.VISIBLE);
            }

            itemsWithSearchLayout.setVisibility(View.GONE);
            objectivesLayout.setVisibility(View.GONE);
        }
        else if (navBarFragment.getCurOption() == NavBarFragment.Option.MASTERY) {
            AnalyticsHelper.trackMasteryView(this);
            // Mastery replaces the detail area. The logo is hidden and any open detail content is
            // cleared, so the mastery form and instructions show alone.
            masteryFormLayout.setVisibility(View.VISIBLE);
            masteryInstructionsLayout.setVisibility(View.VISIBLE);
            homeLogoLayout.setVisibility(View.GONE);
            MasteryInstructionsFragment instrFrag = (MasteryInstructionsFragment) getSupportFragmentManager().findFragmentById(R.id.masteryInstructionsFragment);
            if (instrFrag != null) {
                instrFrag.startVideoPagerAnimation();
            }
            if (detailContentFragment != null) {
                detailContentFragment.hideContent();
            }
        }
    }

    /**
     * Returns both drill-downs to their top level when a nav option is chosen. curStandard,
     * curGrade and curResource are kept, but updateTabletUI does not read them at the top levels.
     */
    private void resetTabletUIToHome() {
        this.curStandardsView = StandardsView.STANDARDS;
        this.curResourcesView = ResourcesView.RESOURCES;
        this.curResourceItem = null;
        this.parentResource = null;

        if (this.detailContentFragment != null) {
            this.detailContentFragment.hideContent();
        }

        // The home logo comes back and the mastery layouts are hidden, so a newly chosen option
        // starts from a blank detail area.
        homeLogoLayout.setVisibility(View.VISIBLE);

        this.masteryInstructionsLayout.setVisibility(View.INVISIBLE);
        this.masteryFormLayout.setVisibility(View.INVISIBLE);
    }

    private void setupRecItems() {
        Log.d(TAG, "setup rec items");
        // When Realm or the query is unavailable, recItems keeps its previous value and the panel
        // is rebuilt from it.
        if (this.getRealm() != null) {
            Log.d(TAG, "setup rec items - realm is not null");
            RealmQuery<RecommendedItem> query = this.getRealm().where(RecommendedItem.class);
            if (query != null) {
                this.recItems = query.findAll();
                Log.d(TAG, "setup rec items - num local items: " + this.recItems.size());
            }
        }
    }

    // add all recommended items to the UI one-by-one
    private void addRecItemsToView() {
        // Rows are cleared before rebuilding, so repeated calls from onResume and the Realm
        // listener do not stack duplicate rows.
        if (this.recItemsListView != null && this.recItemsListView.getChildCount() > 0) {
            recItemsListView.removeAllViews();
        }

        Log.d(TAG, "addRecItemsToView");
        // With no items, the panel and the nav bar's recommended button are hidden.
        // toggleRecItemsView then returns early because the panel is not visible.
        if (this.numRecItems() == 0) {
            Log.d(TAG, "addRecItemsToView - 0 rec items");
            if (this.recItemsView != null) {
                this.recItemsView.setVisibility(View.INVISIBLE);
            }
            if (this.navBarFragment != null) {
                this.navBarFragment.getRecItemsButton().setVisibility(View.INVISIBLE);
            }
        }
        else {
            if (this.recItemsView != null) {
                Log.d(TAG, "addRecItemsToView - we have rec items!");

                // On tablets the panel's visibility is left alone here. toggleRecItemsView makes
                // it visible when the nav bar button is pressed.
                if (!DeviceHelper.isLargeTablet(this)) {
                    this.recItemsView.setVisibility(View.VISIBLE);
                }

                if (this.navBarFragment != null) {
                    this.navBarFragment.getRecItemsButton().setVisibility(View.VISIBLE);
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                // Only the first row gets the 20 dp top margin. The margin is set to zero after
                // each row, which matches the single top margin counted in toggleRecItemsView.
                int topMargin = DisplayHelper.convertDpToPixel(recItemsTopMargin, this);

                for (int i = 0; i < this.numRecItems(); i++) {

                    // Declared final so the click listener below opens this row's item.
                    final RecommendedItem item = this.recItems.get(i);

                    View summaryItem = inflater.inflate(R.layout.view_rec_item_summary, null, false);
                    TextView label = (TextView) summaryItem.findViewById(R.id.recItemSummaryLabel);
                    label.setText(item.getTitle());
                    Button learnMore = (Button) summaryItem.findViewById(R.id.recItemLearnMoreButton);
                    learnMore.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            openRecommendedItem(item);
                        }
                    });

                    Log.d(TAG, "addRecItemsToView - item: " + item.getTitle() + ", viewed: " + item.isViewed());
                    // mutate gives this button its own copy of the background drawable, so setting
                    // its colour does not change other buttons that share the same drawable.
                    learnMore.getBackground().mutate();
                    try {
                        String btnColor = item.getLearnMoreButtonColor();
                        String txtColor = item.getLearnMoreTextColor();

                        // Colours may be stored with or without a leading '#'. For example,
                        // "FF0000" becomes "#FF0000" before Color.parseColor.
                        if (!btnColor.contains("#")) {
                            btnColor = "#" + btnColor;
                        }
                        if (!txtColor.contains("#")) {
                            txtColor = "#" + txtColor;
                        }
                        ((GradientDrawable) learnMore.getBackground()).setColor(Color.parseColor(btnColor));
                        learnMore.setTextColor(Color.parseColor(txtColor));
                    }
                    catch (Exception e) {
                        ((GradientDrawable) learnMore.getBackground()).setColor(getResources().getColor(R.color.recItemsSummaryLearnMoreBackgroundColor));
                        learnMore.setTextColor(getResources().getColor(R.color.recItemsSummaryLabelColor));
                    }

                    // A 1 dp divider with 16 dp side margins goes before every row except the
                    // first. n rows therefore get n - 1 dividers, which the height formula in
                    // toggleRecItemsView counts.
                    if (i > 0) {
                        View borderView = new View(this);
                        borderView.setBackgroundColor(getResources().getColor(R.color.recItemsSummaryDividerColor));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayHelper.convertDpToPixel(this.recItemsBorderHeight, this));
                        params.setMargins(DisplayHelper.convertDpToPixel(this.recItemsBorderSideMargin, this), 0, DisplayHelper.convertDpToPixel(this.recItemsBorderSideMargin, this), 0);
                        borderView.setLayoutParams(params);
                        recItemsListView.addView(borderView);
                    }
                    // Each row is a fixed 60 dp high, which lets the expanded height be computed
                    // from the item count instead of measured.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayHelper.convertDpToPixel(this.recItemsSummaryHeight, this));
                    params.setMargins(0, topMargin, 0, 0);
                    summaryItem.setLayoutParams(params);
                    recItemsListView.addView(summaryItem);
                    topMargin = 0;
                }
            }
        }

        Log.d(TAG, "adRecItemsToView END");
    }

    /**
     * Normal toggle from a user action: it animates between the computed collapsed and expanded
     * heights.
     */
    private void toggleRecItemsView() {
        this.toggleRecItemsView(false);
    }

    /**
     * useMeasuredInitialHeight starts the animation from the panel's current on-screen height when
     * it is known. setupForRecommendedItems uses this so a resize starts where the panel is now.
     */
    private void toggleRecItemsView(boolean useMeasuredInitialHeight) {
        Log.d(TAG, "toggleRecItemsView START: " + this.recItemsView.getVisibility());
        Log.d(TAG, "toggleRecItemsView, measured height = " + this.recItemsView.getMeasuredHeight());
        Log.d(TAG, "toggleRecItemsView, actual height = " + this.recItemsView.getHeight());

        // A hidden panel is made visible only when there are items. With none, the check below
        // skips the toggle and recItemsViewExposed is left unchanged.
        if (this.recItemsView.getVisibility() != View.VISIBLE) {
            if (this.numRecItems() > 0) {
                this.recItemsView.setVisibility(View.VISIBLE);
            }
        }

        if (this.recItemsView.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "toggleRecItemsView - recItemsView is not visible, so returning (no toggle)");
        }
        else {
            // The extra bottom margin is 0 dp on phones and 20 dp on large tablets.
            float botMargin = this.recItemsBotMarginSmall;
            if (DeviceHelper.isLargeTablet(this)) {
                botMargin = this.recItemsBotMarginLarge;
            }

            // calculate the desired height of the recItemsView when its expanded
            // this is just the number of rec items long its going to be, plus top/bottom margins
            float height = DisplayHelper.convertDpToPixel(this.recItemsTopMargin, this) + DisplayHelper.convertDpToPixel(botMargin, this) + (this.numRecItems() * DisplayHelper.convertDpToPixel(this.recItemsSummaryHeight, this));
            // if there's more than one rec item, we need to add the height of the borders between each rec item
            if (this.numRecItems() > 1) {
                height += ((this.numRecItems() - 1) * DisplayHelper.convertDpToPixel(this.recItemsBorderHeight, this));
            }

            Log.d(TAG, "toggleRecItemsView height = " + height);

            // Collapsed height is 47 dp on phones, where a strip stays visible to grab, and 1 dp
            // on large tablets. The expanded height is this plus the content height.
            float defaultHeight = this.recItemsViewDefaultHeightSmall;
            if (DeviceHelper.isLargeTablet(this)) {
                defaultHeight = this.recItemsViewDefaultHeightLarge;
            }
            float defaultHeightPx = DisplayHelper.convertDpToPixel(defaultHeight, this);
            float exposedHeightPx = defaultHeightPx + height;
            if (this.recItemsViewExposed) {

                // Collapsing: animate from the expanded height, or from the current height when
                // measured and non-zero, down to the collapsed height.
                if (useMeasuredInitialHeight && this.recItemsView.getHeight() > 0) {
                    exposedHeightPx = this.recItemsView.getHeight();
                }

                DisplayHelper.animateViewHeight(this.recItemsView, (int) exposedHeightPx, (int) defaultHeightPx);
            }
            else {
                // Expanding: animate from the collapsed height, or from the current height when
                // measured and non-zero, up to the expanded height.
                if (useMeasuredInitialHeight && this.recItemsView.getHeight() > 0) {
                    defaultHeightPx = this.recItemsView.getHeight();
                }
                DisplayHelper.animateViewHeight(this.recItemsView, (int) defaultHeightPx, (int) exposedHeightPx);
            }

            // The flag is flipped only after an animation has started, so it always describes the
            // state being animated to.
            this.recItemsViewExposed = !this.recItemsViewExposed;
            if (this.recItemsViewExposed) {
                this.recItemsBGView.setVisibility(View.VISIBLE);
                AnalyticsHelper.trackRecItemSlideOut(this);
            }
            else {
                this.recItemsBGView.setVisibility(View.GONE);
            }
            Log.d(TAG, "toggleRecItemsView END: exposed = " + this.recItemsViewExposed);
        }
    }

    private int numRecItems() {
        // Null results count as zero, so callers can use this before Realm has been read.
        return (recItems == null) ? 0 : recItems.size();
    }

    /**
     * Called on Realm changes. It rebuilds and resizes the panel but does not register itself
     * again.
     */
    private RealmChangeListener realmChangeListener = new RealmChangeListener() {
        @Override
        public void onChange() {
            Log.d(TAG, "REALM HAS CHANGED!");
            setupForRecommendedItems(false);
        }
    };

    private void openRecommendedItem(RecommendedItem item) {
        Intent intent = new Intent(this, RecommendedItemActivity.class);
        // RecommendedItemActivity receives only the item id under "recItemId", not the item
        // itself.
        intent.putExtra("recItemId", item.getId());
        startActivity(intent);
    }

    /**
     * Opens or closes the tablet font-size panel and its overlay. Only INVISIBLE counts as closed:
     * in that state it fades in, otherwise it fades out.
     */
    private void fontSizeButtonClicked() {
        final View changeFontSizeLayout = findViewById(R.id.changeFontSizeLayout);
        final View changeFontSizeOverlayLayout = findViewById(R.id.changeFontSizeOverlayLayout);
        if (changeFontSizeLayout != null) {
            if (changeFontSizeLayout.getVisibility() == View.INVISIBLE) {
                changeFontSizeLayout.setVisibility(View.VISIBLE);
                if (changeFontSizeOverlayLayout != null) {
                    changeFontSizeOverlayLayout.setVisibility(View.VISIBLE);
                }

                // Views are made visible before the 320 ms fade-in starts so the animation can be
                // seen. One Animation object drives both views.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(320);
                changeFontSizeLayout.startAnimation(fadeIn);
                if (changeFontSizeOverlayLayout != null) {
                    changeFontSizeOverlayLayout.startAnimation(fadeIn);
                }
            }
            else {
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(320);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    // Hiding is deferred to the end of the fade-out. Setting INVISIBLE before
                    // starting the animation would hide the views at once, with no fade.
                    public void onAnimationEnd(Animation animation) {
                        changeFontSizeLayout.setVisibility(View.INVISIBLE);
                        if (changeFontSizeOverlayLayout != null) {
                            changeFontSizeOverlayLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                });

                changeFontSizeLayout.startAnimation(fadeOut);
                if (changeFontSizeOverlayLayout != null) {
                    changeFontSizeOverlayLayout.startAnimation(fadeOut);
                }
            }
        }
    }

    /**
     * Scaling only happens when the detail fragment exists. The button highlight is then re-read
     * from the stored preference, not from the argument.
     */
    public void scaleFont(int scale) {
        DetailContentFragment dcf = (DetailContentFragment) getSupportFragmentManager().findFragmentById(R.id.detailContentFragment);
        if (dcf != null) {
            dcf.scaleFont(scale);
            updateFontSizeButtonsBasedOnScale();
        }
    }

    private void updateFontSizeButtonsBasedOnScale() {
        // The highlight comes from "font_size_scale" in the "prefs" preferences, defaulting to
        // 100. A stored value other than 100, 133 or 166 leaves all three buttons off.
        int fontSizeScale = getSharedPreferences("prefs", MODE_PRIVATE).getInt("font_size_scale", 100);

        ImageView smallFontSizeButton = (ImageView) findViewById(R.id.fontSizeSmallButton);
        if (smallFontSizeButton != null) {
            if (fontSizeScale == 100) {
                smallFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_small_on));
            } else {
                smallFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_small_off));
            }
        }

        ImageView mediumFontSizeButton = (ImageView) findViewById(R.id.fontSizeMediumButton);
        if (mediumFontSizeButton != null) {
            if (fontSizeScale == 133) {
                mediumFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_medium_on));
            } else {
                mediumFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_medium_off));
            }
        }

        ImageView largeFontSizeButton = (ImageView) findViewById(R.id.fontSizeLargeButton);
        if (largeFontSizeButton != null) {
            if (fontSizeScale == 166) {
                largeFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_large_on));
            } else {
                largeFontSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.font_button_large_off));
            }
        }
    }

    private void launchStandards() {
        // The loading dialog shown by a phone click or deep link is dismissed before the next
        // activity starts.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Clearing the flag keeps later parse completions from launching StandardsActivity a
        // second time.
        this.launchStandardsAfterParsed = false;

        Intent standardsIntent = new Intent(this, StandardsActivity.class);
        startActivity(standardsIntent);
    }

    private void launchResources() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        // Clearing the flag keeps either parse task from starting ResourcesActivity again.
        this.launchResourcesAfterParsed = false;

        Intent resourcesIntent = new Intent(this, ResourcesActivity.class);
        startActivity(resourcesIntent);
    }

    // called when a navbar option is clicked (standards, resources, mastery)
    @Override
    public void onOptionClicked() {
        // Each nav option starts at its top level: the state is reset first, then redrawn for the
        // newly chosen option.
        this.resetTabletUIToHome();
        updateTabletUI();
    }

    // called when the rec items button is clicked on the navbar
    @Override
    public void onRecItemsButtonClicked() {
        // The tablet recommended button uses the plain toggle, so it opens and closes the panel in
        // turn.
        this.toggleRecItemsView();
    }

    // when an item on one of the lists is clicked
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The phone section list and every tablet list share this handler. The tablet branch tells
        // them apart by nav option and current view level, not by the adapter argument.
        if (!DeviceHelper.isLargeTablet(this)) {
            // Positions 0, 1 and 2 follow the order of sectionListItems built in setupPhoneUI.
            // ZalraTia is only ever appended last, so adding or removing it never shifts the
            // other two.
            if (position == 0) {
                if (this.standardsParsed) {
                    this.launchStandards();
                }
                else {
                    this.launchStandardsAfterParsed = true;
                    progressDialog = ProgressDialog.show(this, "", "Loading...", true);
                }
            }
            else if (position == 1) {
                if (this.resourcesParsed) {
                    this.launchResources();
                }
                else {
                    this.launchResourcesAfterParsed = true;
                    progressDialog = ProgressDialog.show(this, "", "Loading...", true);
                }
            }
            else if (position == 2) {
                Intent masteryIntent = new Intent(this, MasteryActivity.class);
                startActivity(masteryIntent);
            }
        }
        else {
            if (this.navBarFragment.getCurOption() == NavBarFragment.Option.STANDARDS) {
                Log.d(TAG, "viewing standards");
                // Plain list positions are shifted down by one, and negative results are raised to
                // 0. Example: position 3 gives index 2, and positions 0 and 1 both give index 0.
                // Search results use the raw position.
                int itemPosition = position - 1;
                if (itemPosition < 0) {
                    itemPosition = 0;
                }

                if (this.curStandardsView == StandardsView.STANDARDS) {
                    // While a search is active, clicks refer to the search results list, and only
                    // Objective results open in the detail pane.
                    if (this.itemsWithSearchFragment.isSearchActive()) {
                        Object object = this.itemsWithSearchFragment.getSearchListItem(position);
                        if (object instanceof Objective) {
                            AnalyticsHelper.trackDetailView(this);
                            homeLogoLayout.setVisibility(View.GONE);
                            this.detailContentFragment.setTitle(((Objective) object).getName());
                            this.detailContentFragment.updateContent(((Objective) object), null);
                        }
                    }
                    else {
                        this.curStandard = DataHelper.getStandardAtIndex(itemPosition);
                        // The view state moves to GRADES before the null check. When the standard
                        // can't be found yet, the list stays and a parse is started instead of
                        // refreshing the UI.
                        this.curStandardsView = StandardsView.GRADES;
                        if (this.curStandard == null) {
                            Log.d(TAG, "cur standard is null, going to call parse standards task");
                            this.curStandardsView = StandardsView.STANDARDS;
                            new ParseStandardsTask().execute(null, null, null);
                        }
                        else {
                            updateTabletUI();
                        }
                    }
                }
                else if (this.curStandardsView == StandardsView.GRADES) {
                    if (this.itemsWithSearchFragment.isSearchActive()) {
                        Object object = this.itemsWithSearchFragment.getSearchListItem(position);
                        if (object instanceof Objective) {
                            AnalyticsHelper.trackDetailView(this);
                            homeLogoLayout.setVisibility(View.GONE);
                            this.detailContentFragment.setTitle(((Objective) object).getName());
                            this.detailContentFragment.updateContent(((Objective) object), null);
                        }
                    }
                    else {
                        // The grade is taken from the fragment's own list at the shifted index, so
                        // it matches the row the user saw.
                        this.curGrade = (Grade) this.itemsWithSearchFragment.getListItem(itemPosition);
                        this.curStandardsView = StandardsView.OBJECTIVES;
                        updateTabletUI();
                    }
                }
                // view objectives selected
                else if (this.curStandardsView == StandardsView.OBJECTIVES) {
                    if (this.objectivesFragment.isSearchActive()) {
                        Object object = this.objectivesFragment.getSearchListItem(position);
                        if (object instanceof Objective) {
                            AnalyticsHelper.trackDetailView(this);
                            homeLogoLayout.setVisibility(View.GONE);
                            this.detailContentFragment.setTitle(((Objective) object).getName());
                            this.detailContentFragment.updateContent(((Objective) object), null);
                        }
                    }
                    else {
                        // Group rows are not Objective instances, so clicking them does nothing.
                        Object object = this.objectivesFragment.getListItem(itemPosition);
                        if (object instanceof Objective) {
                            AnalyticsHelper.trackDetailView(this);
                            homeLogoLayout.setVisibility(View.GONE);
                            this.detailContentFragment.setTitle(((Objective) object).getName());
                            this.detailContentFragment.updateContent(((Objective) object), null);
                        }
                    }
                }
            }
            else if (navBarFragment.getCurOption() == NavBarFragment.Option.RESOURCES) {
                if (this.curResourcesView == ResourcesView.RESOURCES) {
                    // Resource lists use the raw click position, with no shift.
                    this.curResource = (Resource) this.itemsFragment.getListItem(position);
                    // A resource with a link opens right away and the view state stays at
                    // RESOURCES. One with a non-empty uuid opens in DocActivity, and any other
                    // opens the link through an ACTION_VIEW intent. When offline, only an alert is
                    // shown.
                    if (this.curResource.getLink() != null) {
                        if (NetworkHelper.isOffline(this)) {
                            NetworkHelper.displayOfflineAlert(this);
                        }
                        else {
                            if (this.curResource.getUuid() != null && this.curResource.getUuid().length() > 0) {
                                Intent intent = new Intent(this, DocActivity.class);
                                intent.putExtra("uuid", this.curResource.getUuid());
                                intent.putExtra("title", this.curResource.getName());
                                startActivity(intent);
                            }
                            else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.curResource.getLink()));
                                startActivity(browserIntent);
                            }
                        }
                    }
                    else {
                        // A resource without a link is treated as a folder: its items are listed
                        // at the RESOURCE_ITEMS level.
                        this.curResourcesView = ResourcesView.RESOURCE_ITEMS;
                        updateTabletUI();
                    }
                }
                else if (this.curResourcesView == ResourcesView.RESOURCE_ITEMS) {
                    ResourceItem shownLevel = this.curResourceItem; // kept unless the item opens a level
                    // The clicked item is stored in curResourceItem before it is known whether it
                    // opens a new level. Links and leaves restore shownLevel afterwards, so the
                    // list on screen stays the same.
                    this.curResourceItem = (ResourceItem) this.resourceItemsFragment.getListItem(position);
                    if (this.curResourceItem.getLink() != null) {
                        if (NetworkHelper.isOffline(this)) {
                            NetworkHelper.displayOfflineAlert(this);
                        }
                        else {
                            if (this.curResourceItem.getUuid() != null && this.curResourceItem.getUuid().length() > 0) {
                                Intent intent = new Intent(this, DocActivity.class);
                                intent.putExtra("uuid", this.curResourceItem.getUuid());
                                intent.putExtra("title", this.curResourceItem.getName());
                                startActivity(intent);
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.curResourceItem.getLink()));
                                startActivity(browserIntent);
                            }
                        }
                        // After a link opens, the previous level is restored, so back and redraw
                        // still refer to the list being shown.
                        this.curResourceItem = shownLevel;
                    }
                    else {
                        // A leaf item with no children is shown in the detail pane. Its title has
                        // "&amp;" turned back into "&".
                        if (this.curResourceItem.getItems().size() == 0) {
                            AnalyticsHelper.trackResourcesDetailView(this);
                            homeLogoLayout.setVisibility(View.GONE);
                            this.detailContentFragment.setTitle(this.curResourceItem.getName().replace("&amp;", "&"));
                            this.detailContentFragment.updateContent(this.curResourceItem, null);
                            this.curResourceItem = shownLevel;
                        }
                        else {
                            // Opening a child level records curResource as the parent. Back from
                            // any nested level then returns to curResource's top items, since only
                            // this single parent is kept.
                            this.parentResource = this.curResource;
                            updateTabletUI();
                        }
                    }
                }
            }
        }
    }

    // if a back button is clicked in the top-left (within a sub-view)
    @Override
    public void onDefaultHeaderBackButtonClicked() {
        // Walks one level up the current drill-down. At either top level it falls back to
        // onBackPressed, which leaves the home screen.
        if (this.navBarFragment.getCurOption() == NavBarFragment.Option.STANDARDS) {
            if (this.curStandardsView == StandardsView.STANDARDS) {
                this.onBackPressed();
            }
            else if (this.curStandardsView == StandardsView.GRADES) {
                this.curStandardsView = StandardsView.STANDARDS;
                updateTabletUI();
            }
            else if (this.curStandardsView == StandardsView.OBJECTIVES) {
                this.curStandardsView = StandardsView.GRADES;
                updateTabletUI();
            }
        }
        else if (this.navBarFragment.getCurOption() == NavBarFragment.Option.RESOURCES) {
            if (this.curResourcesView == ResourcesView.RESOURCES) {
                this.onBackPressed();
            }
            else if (this.curResourcesView == ResourcesView.RESOURCE_ITEMS) {
                // Back from a nested item level goes to curResource's top items and clears
                // parentResource. The next back from there returns to the resource list.
                if (this.parentResource != null) {
                    this.curResourceItem = null;
                    this.curResource = this.parentResource;
                    this.parentResource = null;
                }
                else {
                    this.curResourceItem = null;
                    this.curResourcesView = ResourcesView.RESOURCES;
                }

                updateTabletUI();
            }
        }
    }

    // called by the detail content fragment when its font size button is clicked
    @Override
    public Integer onChangeFontSizeClicked() {
        // The returned value is always null here, and the panel toggle is the only effect.
        Log.d(TAG, "onChangeFontSizeClicked");
        fontSizeButtonClicked();
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openDefaultStandard() {
        // The name is cleared right after the lookup, so a later ParseStandardsTask run does not
        // open it again. If no objective matches, nothing opens.
        final Objective objective = DataHelper.getObjectiveWithName(defaultStandardName);
        defaultStandardName = null;

        if (objective != null) {
            if (DeviceHelper.isLargeTablet(getApplicationContext())) {
                // On large tablets the objective is shown in a dialog with a JavaScript-enabled
                // WebView on the bundled details page. Its text is injected only after the page
                // has finished loading.
                WebView wv = new WebView(this);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.loadUrl("file:///android_asset/data/details.html");
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Any link followed inside the page loads in the same WebView, and
                        // returning true tells WebView the URL was handled.
                        view.loadUrl(url);

                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        defaultStandardLoaded(view, objective);
                    }
                });

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(objective.getName());
                alert.setView(wv);
                // The Close handler is empty. AlertDialog dismisses itself when one of its buttons
                // is pressed.
                alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                alert.show();
            }
            else {
                // On phones the whole Objective object is passed to DocActivity under the
                // "objective" key.
                Intent intent = new Intent(this, DocActivity.class);
                intent.putExtra("objective", objective);
                startActivity(intent);
            }
        }
    }

    private void defaultStandardLoaded(WebView view, Objective objective) {
        String formattedDesc = objective.getDescription();
        // escape for use inside a single-quoted JavaScript string
        formattedDesc = formattedDesc.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("'", "\\'");
        // Calls the page's updateTextile function with the escaped description and an empty second
        // argument. Backslashes are escaped first, so the backslashes added for newlines and
        // quotes are not doubled. Example: It's becomes It\'s.
        view.loadUrl("javascript:updateTextile('" + formattedDesc + "', '')");
    }

    // broadcast receiver that gets notified when the app version status is determined, which tells the activity/views to potentially be disabled/updated
    private class AppVersionStatusUpdatedBroadcastReceiver extends BroadcastReceiver {
        private boolean registered = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AppVersionStatusUpdatedBroadcastReceiver.onReceive");

            // A missing extra defaults to the current value, so a broadcast that does not carry a
            // flag leaves it unchanged.
            boolean newSiteEnabled = intent.getBooleanExtra("siteEnabled", siteEnabled);
            boolean newMasteryEnabled = intent.getBooleanExtra("masteryEnabled", masteryEnabled);

            // updateUI runs once for each flag that changed, so it may run twice for one
            // broadcast.
            if (newSiteEnabled != siteEnabled) {
                siteEnabled = newSiteEnabled;
                updateUI();
            }
            if (newMasteryEnabled != masteryEnabled) {
                masteryEnabled = newMasteryEnabled;
                updateUI();
            }
        }

        public boolean isRegistered() {
            return this.registered;
        }

        /**
         * The registered flag makes repeated register calls harmless. The receiver listens for the
         * "INTENT_APP_VERSION_STATUS_UPDATED" action.
         */
        public void register() {
            if (!isRegistered()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("INTENT_APP_VERSION_STATUS_UPDATED");
                registerReceiver(this, intentFilter);
                this.registered = true;
            }
        }

        /**
         * unregisterReceiver throws for a receiver that is not registered, so the flag guards
         * against unregistering twice.
         */
        public void unregister() {
            if (isRegistered()) {
                unregisterReceiver(this);
                this.registered = false;
            }
        }
    }

    private class ParseStandardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... noData) {
            Log.d(TAG, "ParseStandardsTask.doInBackground");
            DataHelper.parseStandards(getApplicationContext());
            DataHelper.parseObjectiveStyles(getApplicationContext());

            return null;
        }

        @Override
        protected void onPostExecute(Void noData) {
            // Runs on the main thread. A deep-linked objective is handled first, then any pending
            // phone launch: standards first, else resources.
            standardsParsed = true;
            handleStandardsUpdated();
            if (defaultStandardName != null) {
                // Dismisses the "Loading <name>..." dialog from onCreate before opening the
                // objective, so the dialog does not stay over the result.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                openDefaultStandard();
            }

            if (launchStandardsAfterParsed) {
                launchStandards();
            }
            else if (launchResourcesAfterParsed) {
                launchResources();
            }
        }
    }

    private class ParseResourcesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            DataHelper.parseResources(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void noData) {
            // Marks resources ready for later phone clicks, refreshes the list if forced, and
            // fires a pending resources launch.
            resourcesParsed = true;
            handleResourcesUpdated();
            if (launchResourcesAfterParsed) {
                launchResources();
            }
        }
    }

    private class ParseRelatedStandardsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Fills DataHelper's related-standards data. Its completion hook,
            // handleRelatedStandardsUpdated, does nothing, so no view changes when it finishes.
            DataHelper.parseRelatedStandards(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void noData) {
            handleRelatedStandardsUpdated();
        }
    }

}
