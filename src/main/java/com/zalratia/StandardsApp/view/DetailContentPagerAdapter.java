/*
 * Builds one ViewPager page per DetailItem and keeps the pages it has built in itemViews so they
 * can be reloaded later. Each page's WebView loads a bundled HTML asset for its item. When the
 * asset finishes loading, JavaScript calls fill in the item's description (plus clarifications in
 * NGSS builds) and the user's saved notes. The firstItem and firstLoad flags decide whether a new
 * page is filled at once or after a 500 ms delay. NoteHelper dialogs report back through the
 * listener methods, which record the changed note and reload every live page so that note briefly
 * shows an "Added" or "Updated" label.
 */
package com.zalratia.StandardsApp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.DocActivity;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.DisplayHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.helper.HTMLHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.helper.NgssHelper;
import com.zalratia.StandardsApp.helper.NoteHelper;
import com.zalratia.StandardsApp.helper.RelatedStandardsHelper;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Group;
import com.zalratia.StandardsApp.model.Note;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.ResourceItem;
import com.zalratia.StandardsApp.widget.ExpandingLayout;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class DetailContentPagerAdapter extends PagerAdapter implements NoteHelper.NoteHelperListener {

    private static final String TAG = "DetailContentPagerAdapter";
    private static final boolean DEBUG = false;

    /**
     * Used for preferences, Realm, note dialogs, window metrics and starting activities, so it
     * must be set before any page loads.
     */
    private Activity activity = null;
    /**
     * Text zoom as a percentage; it starts from the "font_size_scale" preference (default 100) and
     * is applied each time a page finishes loading.
     */
    private int fontSizeScale;
    private ArrayList<DetailItem> items = null;
    /**
     * Created lazily by instantiateItem; holds the pages that updateViews reloads.
     */
    private ArrayList<View> itemViews = null;

    private NoteHelper noteHelper = null;
    /**
     * Set by onNoteAdded and cleared by addNotesToWebView once the matching note has been
     * rendered, so the "Note Added" label appears on a single reload only.
     */
    private Note noteAdded = null;
    private Note noteUpdated = null;

    /**
     * Stays true until the first page reaches contentLoaded; while it is true, pages after the
     * first are filled with a delay.
     */
    private boolean firstLoad = true;
    private boolean firstItem = true;


    public DetailContentPagerAdapter(Activity activity) {

        this.activity = activity;
        this.noteHelper = new NoteHelper();
        this.firstLoad = true;
        this.firstItem = true;

        SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        fontSizeScale = settings.getInt("font_size_scale", 100);
    }

    /**
     * Does not reload anything; the new scale takes effect on the next contentLoaded, for example
     * after updateViews.
     */
    public void setFontSizeScale(int fontSizeScale) {
        this.fontSizeScale = fontSizeScale;
    }

    public void setNoteAdded(Note noteAdded) {
        this.noteAdded = noteAdded;
    }

    public void setNoteUpdated(Note noteUpdated) {
        this.noteUpdated = noteUpdated;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do that for the pager to see the new
     * count.
     */
    public void setItems(ArrayList<DetailItem> items) {
        this.items = items;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one
     * (the UI thread when called from instantiateItem).
     */
    private void updateViewContentDelayed(final View v, final int position) {

        Log.d(TAG, "updateViewContentDelayed: position = " + position);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateViewContent(v, position);
            }
        }, 500);
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void updateViewContent(final View v, final int position) {

        // Does nothing when items is null or position is past its end, so a stale tag after the
        // list shrinks leaves the page as it was.
        if (items != null && position < items.size()) {

            final DetailItem item = items.get(position);
            String details = DataHelper.getDetailsHTMLFileForObjectiveId(item.getId());

            // PAGE SCROLL
            final ScrollView scrollView = (ScrollView) v.findViewById(R.id.pageScroll);

            // WEBVIEW
            WebView content = (WebView) v.findViewById(R.id.content);
            // JavaScript is required because contentLoaded fills the page through javascript: URLs
            // and the note markup relies on jQuery.
            content.getSettings().setJavaScriptEnabled(true);
            content.loadUrl("file:///android_asset/data/" + details + ".html");
            content.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Every finished load, including a reload from updateViews, re-runs the
                    // description and note injection for this position.
                    contentLoaded(scrollView, webView, url, position);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {

                    if (urlString.contains("file:///editNote/")) {
                        String noteId = urlString.replace("file:///editNote/", "");
                        Log.d(TAG, "edit note id: " + noteId);
                        editNote(noteId, item);
                    } else {
                        // Every other link opens in an external viewer only when online. Returning
                        // true in all cases keeps the WebView itself from navigating.
                        if (NetworkHelper.isOffline(activity)) {
                            NetworkHelper.displayOfflineAlert(activity);
                        } else {
                            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                        }
                    }
                    return true;
                }
            });

            // LEFT BORDER (colored bar)
            LinearLayout border = (LinearLayout) v.findViewById(R.id.borderView);
            // The bar color is chosen from the item's group number.
            border.setBackgroundColor(Group.getColorFromGroupNum(item.getGroup_num()));

            // NGSS
            updateNgssExpandingViews(item, v);

            // IF IT'S A RESOURCE ITEM VS. OBJECTIVE ITEM NEED TO UPDATE PADDING
            if (item instanceof ResourceItem) {
                LinearLayout pageLayout = (LinearLayout) v.findViewById(R.id.pageScrollLayout);
                int px = DisplayHelper.convertDpToPixel(10, activity);
                pageLayout.setPadding(px, 0, px, 0);
            }
        }
    }

    /**
     * Runs only in NGSS builds and only for Objective items; other items leave these views
     * untouched.
     */
    private void updateNgssExpandingViews(DetailItem item, View v) {

        if (BuildHelper.buildingForNgss() && item instanceof  Objective) {

            final Objective objective = (Objective) item;
            final AndroidResourceHelper res = AndroidResourceHelper.getInstance();

            TextView scienceLabel = (TextView) v.findViewById(res.getResourceId("id/scienceLabel"));
            scienceLabel.setTypeface(FontHelper.getCellDescTypeface(activity));
            TextView disciplinaryLabel = (TextView) v.findViewById(res.getResourceId("id/disciplinaryLabel"));
            disciplinaryLabel.setTypeface(FontHelper.getCellDescTypeface(activity));
            TextView crosscuttingLabel = (TextView) v.findViewById(res.getResourceId("id/crosscuttingLabel"));
            crosscuttingLabel.setTypeface(FontHelper.getCellDescTypeface(activity));


            ExpandingLayout scienceLayout = (ExpandingLayout) v.findViewById(res.getResourceId("id/scienceLayout"));
            // The first expandable section passes -1 where the two later ones pass the id of the
            // section just above them. Each is shrunk right after setup, so it starts collapsed.
            scienceLayout.setup(activity, res.getResourceId("id/scienceWebView"), objective.getBlue(), -1, 600);
            scienceLayout.shrink(activity, -1);


            ExpandingLayout disciplinaryLayout = (ExpandingLayout) v.findViewById(res.getResourceId("id/disciplinaryLayout"));
            disciplinaryLayout.setup(activity, res.getResourceId("id/disciplinaryWebView"), objective.getOrange(), res.getResourceId("id/scienceLayout"), 700);
            disciplinaryLayout.shrink(activity, res.getResourceId("id/scienceLayout"));


            ExpandingLayout crosscuttingLayout = (ExpandingLayout) v.findViewById(res.getResourceId("id/crosscuttingLayout"));
            crosscuttingLayout.setup(activity, res.getResourceId("id/crosscuttingWebView"), objective.getGreen(), res.getResourceId("id/disciplinaryLayout"), 800);
            crosscuttingLayout.shrink(activity, res.getResourceId("id/disciplinaryLayout"));


            WebView relatedContent = (WebView) v.findViewById(res.getResourceId("id/relatedWebView"));
            String html = HTMLHelper.getRelatedStandardsHTML(objective, true);
            relatedContent.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "null");
            // NGSS links open the matching objective and CCSS links open by standard name, both in
            // DocActivity. Any other link is consumed with no action, because true is always
            // returned.
            relatedContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (RelatedStandardsHelper.isNGSSUrl(url)) {
                        openRelatedStandard(RelatedStandardsHelper.getObjectiveFromNGSSUrl(url));
                    } else if (RelatedStandardsHelper.isCCSSUrl(url)) {
                        openCCStandard(RelatedStandardsHelper.getObjectiveNameFromCCSSUrl(url));
                    }
                    return true;
                }
            });
        }
    }


    /**
     * DocActivity receives only the standard's name, under the "ccStandardName" extra.
     */
    private void openCCStandard(String standardName) {

        Intent intent = new Intent(activity, DocActivity.class);
        intent.putExtra("ccStandardName", standardName);
        activity.startActivity(intent);
    }


    private void openRelatedStandard(DetailItem item) {

        // A null item, which means no objective was resolved from the link, is ignored.
        if (item != null) {

            Intent intent = new Intent(activity, DocActivity.class);
            intent.putExtra("detailItem", item);
            activity.startActivity(intent);
        }
    }


    /**
     * Reloads the item's notes and opens the edit dialog for the first note whose id matches
     * case-insensitively, with this adapter as the listener. If no note matches, nothing opens;
     * the Realm is closed either way.
     */
    private void editNote(String noteId, DetailItem item) {

        if (activity != null) {

            Realm realm = Realm.getInstance(activity);
            Vector<Note> results = noteHelper.getNotes(activity, item, realm);
            for (Note note : results) {
                if (note.getId().equalsIgnoreCase(noteId)) {
                    noteHelper.showAddNoteDialog(activity, note, item, this);
                    break;
                }
            }
            realm.close();
        }
    }


    /**
     * Marks the first load as done, passes the description and the clarification HTML to the
     * page's updateTextile(desc, clarifications), and then appends the notes.
     */
    private void contentLoadedNgss(final ScrollView scrollView, WebView webView, String url, int position) {

        firstLoad = false;

        final DetailItem item = items.get(position);

        // CLARIFICATIONS
        String clarificationAndAssessments = "";
        if (item instanceof Objective) {
            clarificationAndAssessments = HTMLHelper.getClarificationAndAssessmentsHTML((Objective)item, true);
            // The text is inserted into a single-quoted JavaScript literal: line breaks are
            // dropped, and apostrophes become \' so "it's" cannot end the string early.
            clarificationAndAssessments = clarificationAndAssessments
                    .replace("\n", "")
                    .replace("\r", "")
                    .replace("'", "\\'");
        }

        // LEARNING TARGET
        String formattedDesc = item.getDescription()
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("'", "\\'");

        webView.loadUrl("javascript:updateTextile('" + formattedDesc + "', '" + clarificationAndAssessments + "')");

        addNotesToWebView(item, webView, scrollView);
    }

    // LOAD
    @SuppressLint("NewApi")
    private void contentLoaded(final ScrollView scrollView, WebView webView, String url, int position) {

        // NGSS builds pass the extra clarification argument. Both branches clear firstLoad, call
        // updateTextile and append notes before the font scaling below.
        if (BuildHelper.buildingForNgss()) {
            contentLoadedNgss(scrollView, webView, url, position);
        } else {
            firstLoad = false;

            final DetailItem item = items.get(position);

            String formattedDesc = item.getDescription()
                    .replace("\n", "\\n")
                    .replace("\r", "\\r")
                    .replace("'", "\\'");

            webView.loadUrl("javascript:updateTextile('" + formattedDesc + "')");

            addNotesToWebView(item, webView, scrollView);
        }

        // UPDATE WEBVIEW FONT SIZE SCALE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.d(TAG, "font size scale: " + fontSizeScale);
            webView.getSettings().setTextZoom(fontSizeScale);
        } else {

            if (fontSizeScale == 100) {
                webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            } else if (fontSizeScale == 133) {
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
            } else {
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            }
        }

        // Runs in every build, after the WebView text size is set.
        NgssHelper.updateNgssFontsForDetailLayout(fontSizeScale, scrollView);
    }


    /**
     * Reloads every page view the pager holds, using the position stored as a string tag in
     * instantiateItem. destroyItem drops a view from itemViews.
     */
    public void updateViews() {
        // Each tag is the position string set in instantiateItem, e.g. "3" reloads item 3 into
        // that page.
        if (itemViews != null) {
            for (int i = 0; i < itemViews.size(); i++) {
                View v = itemViews.get(i);
                updateViewContent(v, Integer.parseInt((String)v.getTag()));
            }
        }
    }


    /**
     * Appends one note block per stored note through separate javascript: calls into the page's
     * notesSection element and makes that element visible. jQuery then hides the transient label
     * after 2.5 s and fades in the creation date. If a newly added note was rendered, the scroll
     * view is scrolled near the end of the content.
     */
    private void addNotesToWebView(DetailItem item, WebView webView, final ScrollView scrollView) {

        Realm realm = Realm.getInstance(activity);
        Vector<Note> results = noteHelper.getNotes(activity, item, realm);

        boolean addedNote = false;

        if (results != null && results.size() > 0) {

            for (int i = 0; i < results.size(); i++) {

                Note note = results.get(i);
                // Dates print as month/day/two-digit year with US formatting.
                SimpleDateFormat f = new SimpleDateFormat("MM/dd/yy", Locale.US);
                boolean isLast = i == results.size()-1;
                // Only the last note gets the "bottom" class.
                String additionalClass = isLast ? "bottom" : "";
                String html = "<div class='note-div " + additionalClass + "'><div class='note-inner-div'><div class='note-header'>";

                // Ids are compared case-insensitively. The pending note is cleared as soon as it
                // is rendered, so a later reload shows the plain "Created" header.
                if (noteAdded != null && note.getId().equalsIgnoreCase(noteAdded.getId())) {
                    html = html + "<span class='note-updated'>Note Added</span><span class='note-created-hidden'>Created <b>" + f.format(note.getCreated()) + "</b><span></div>";
                    setNoteAdded(null);
                    addedNote = true;
                } else if (noteUpdated != null && note.getId().equalsIgnoreCase(noteUpdated.getId())) {
                    html = html + "<span class='note-updated'>Note Updated</span><span class='note-created-hidden'>Created <b>" + f.format(note.getCreated()) + "</b><span></div>";
                    setNoteUpdated(null);
                } else {
                    html = html + "<span class='note-created'>Created <b>" + f.format(note.getCreated()) + "</b><span></div>";
                }

                String editImageHtml = "<img width='18' height='18' src='icon_edit.png' />";

                html = html + "<div style='float: right;'><a style='padding: 8px;' href='/editNote/" + note.getId() + "'>" + editImageHtml + "</a></div>";

                // ADD CLEARFIX
                html = html + "<div class='clear'></div>";

                // NOTES BLOCK WRAPPER
                html = html + "<div class='notes-text-block'>";

                // NOTES CONTENT
                String noteText = TextUtils.htmlEncode(note.getBody());
                noteText = noteText.replaceAll("\n", "<br>");
                // Backslashes are doubled before the quote escapes; reversing the order would
                // double the backslashes those escapes add and break the JavaScript string.
                noteText = noteText.replace("\\", "\\\\");
                noteText = noteText.replace("\"", "\\\"");
                noteText = noteText.replace("'", "\\'");

                html = html + "<div class='notes-text'>" + noteText + "</div>";
                // END NOTES BLOCK WRAPPER
                html = html + "</div>";
                // END HTML
                html = html + "</div></div>";
                // The note markup uses single quotes, so it can sit inside this double-quoted
                // JavaScript literal.
                String inject = "var i = document.createElement('div'); i.className='notes'; i.innerHTML = \"" + html
                        + "\"; document.getElementById('notesSection').appendChild(i); "
                        + "document.getElementById('notesSection').style.display = 'block'; $(\".note-updated\").delay(2500).hide(\"slow\", function() { $(\".note-created-hidden\").show(\"fade\"); })"
                        + ";  ";

                webView.loadUrl("javascript:" + inject);
            }
        }

        // Scrolling waits 500 ms on a background thread so the injected notes can lay out. The
        // Handler was created on this method's calling thread, so scrollTo runs there.
        if (addedNote && scrollView != null) {

            Log.d(TAG, "scroll to bottom yo");

            final Handler handler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try { Thread.sleep(500); } catch (InterruptedException ex) {}
                    handler.post(new Runnable() {

                        @SuppressLint("NewApi")
                        @Override
                        public void run() {

                            int y = 0;
                            WebView content = (WebView) scrollView.findViewById(R.id.content);
                            if (content != null) {

                                int screenHeight;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                                    Display display = activity.getWindowManager().getDefaultDisplay();
                                    Point size = new Point();
                                    display.getSize(size);
                                    screenHeight = size.y;
                                } else {
                                    Display display = activity.getWindowManager().getDefaultDisplay();
                                    screenHeight = display.getHeight();
                                }

                                int contentHeight = content.getHeight();
                                // Aims half a screen above the WebView's bottom; for example, a
                                // 3000 px WebView on a 1920 px screen scrolls to y = 3000 - 960 =
                                // 2040.
                                y = contentHeight - screenHeight / 2;
                                scrollView.scrollTo(0, y);
                            }
                        }
                    });
                }
            }).start();
        }

        // The Realm stays open until all notes have been read and injected.
        realm.close();
    }


    @Override
    public int getCount() {
        // A null list means an empty pager.
        return (items == null ? 0 : items.size());
    }


    @Override
    public Object instantiateItem(View collection, int position) {

        LayoutInflater inflater = (LayoutInflater) collection.getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (itemViews == null) {
            itemViews = new ArrayList<View>();
        }

        // ADD IT TO OUR VIEWS LIST FOR UPDATING
        View v = inflater.inflate(R.layout.page_detail_content, null);
        v.setTag("" + position);
        itemViews.add(v);

        // DO WE NEED TO WAIT UNTIL CONTENT IS DONE LOADING
        if (firstItem) {

            firstItem = false;
            updateViewContent(v, position);

        } else if (!firstLoad) {
            updateViewContent(v, position);
        } else {
            updateViewContentDelayed(v, position);
        }

        ((ViewPager) collection).addView(v, 0);

        return v;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // itemViews is non-null here because instantiateItem created it before any page could be
        // destroyed.
        itemViews.remove(object);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the page view itself.
        return arg0 == ((View) arg1);
    }


    @Override
    public Parcelable saveState() {
        // No pager state is saved; pages are rebuilt from items.
        return null;
    }


    // NOTE HELPER LISTENER

    @Override
    public void onNoteAdded(Note note) {

        // Records the new note, then reloads every live page so the label and the scroll to the
        // new note happen on the next load.
        setNoteAdded(note);
        notifyDataSetChanged();
        updateViews();
    }

    @Override
    public void onNoteUpdated(Note note) {
        setNoteUpdated(note);
        notifyDataSetChanged();
        updateViews();
    }

    @Override
    public void onNoteDeleted() {
        // No note is recorded, so a reload simply omits the deleted note.
        notifyDataSetChanged();
        updateViews();
    }
}
