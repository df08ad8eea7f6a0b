/*
 * Shows one document or description in a full-screen WebView under a heading, choosing its source
 * from the launching intent's extras. onCreate reads the extras into fields, setupUI binds the
 * views, and updateUI picks the first source present: detailItem, then objective, then url, then
 * (when no ccStandardName is given) a uuid turned into a viewer session URL. For the bundled
 * details page, contentLoaded pushes the escaped description into the page through a javascript:
 * call once loading finishes. When ccStandardName is given, a background task looks the item up by
 * name and reruns updateUI. The shared progressDialog field is closed by whichever path finishes
 * loading.
 */
package com.zalratia.StandardsApp.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.CrocoDocHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.FontHelper;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Objective;

/**
 * Lint's warning about enabling JavaScript is silenced here because every load path turns it on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DocActivity extends AppFragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "DocActivity";

    private TextView heading;
    private WebView content;
    private View closeButton;
    /**
     * Shown by onCreate or updateUI and closed by the page-finished callbacks, the session failure
     * handler or the lookup task; it stays null when no path shows it.
     */
    private ProgressDialog progressDialog;

    // passed parameters
    private String uuid = null;
    private String title = null;
    /**
     * Each of these stays null when its extra is absent; updateUI checks item, objective and url
     * in that order, so item wins when several are passed.
     */
    private Objective objective = null;
    private String ccStandardName = null;
    private DetailItem item = null;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_doc);

        ccStandardName = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objective = null;
            if (extras.containsKey("uuid")) {
                uuid = extras.getString("uuid");
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
            if (extras.containsKey("url")) {
                url = extras.getString("url");
            }
            if (extras.containsKey("objective")) {
                // extras.get returns Object, so these casts throw ClassCastException if another
                // type is stored under the same key.
                objective = (Objective) extras.get("objective");
            }
            if (extras.containsKey("detailItem")) {
                item = (DetailItem) extras.get("detailItem");
            }
            if (extras.containsKey("ccStandardName")) {
                ccStandardName = extras.getString("ccStandardName");
            }
        }

        setupUI();
        // With only ccStandardName passed, no branch of updateUI matches, so the view stays empty
        // until the lookup task calls updateUI again with item set.
        updateUI();

        if (ccStandardName != null) {
            // The dialog is shown before the task starts; the item branch's page-finished callback
            // or the task's own check closes it.
            progressDialog = ProgressDialog.show(this, "","Loading...", true);
            // The activity is passed as the Context that the name lookup needs on the background
            // thread.
            new FindCCStandardTask().execute(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Stop the analytics tracking
    }

    // UI setup

    private void setupUI() {

        heading = (TextView) findViewById(R.id.heading);
        heading.setTypeface(FontHelper.getDocTitleTypeface(this));

        content = (WebView) findViewById(R.id.content);
        content.getSettings().setJavaScriptEnabled(true);
        // This client only closes the dialog. The item, objective and url branches of updateUI
        // replace it with their own client. In the uuid branch it stays in place and closes the
        // dialog once the viewer page finishes.
        content.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeClicked();
            }
        });

    }

    /**
     * Called from onCreate and again after the name lookup, so it can run twice on one activity;
     * each call picks a single source by the priority order of the checks.
     */
    private void updateUI() {
        if (item != null) {
            heading.setText(item.getName());
            content.getSettings().setJavaScriptEnabled(true);
            WebViewClient client = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // update content
                    contentLoaded(view);
                }
            };
            // The item and objective branches load the same bundled template page; the description
            // is injected only after the page finishes, in contentLoaded.
            content.loadUrl("file:///android_asset/data/details.html");
            content.setWebViewClient(client);
        } else if (objective != null) {
            heading.setText(objective.getName());
            content.getSettings().setJavaScriptEnabled(true);
            WebViewClient client = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // update content
                    contentLoaded(view);
                }
            };
            content.loadUrl("file:///android_asset/data/details.html");
            content.setWebViewClient(client);
        } else if (url != null) {
            heading.setText(title);
            // A remote page may take time to arrive, so the dialog covers it until contentLoaded
            // closes it.
            progressDialog = ProgressDialog.show(this, "","Loading...", true);
            content.getSettings().setJavaScriptEnabled(true);
            WebViewClient client = new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // update content
                    contentLoaded(view);
                }
            };
            content.loadUrl(url);
            content.setWebViewClient(client);
        } else if (ccStandardName == null)  {
            heading.setText(title);

            progressDialog = ProgressDialog.show(this, "","Loading...", true);

            // The helper answers asynchronously: onSuccess turns the session into a viewer URL and
            // loads it, leaving the dialog to setupUI's page-finished client, while onFailure
            // closes the dialog and shows the response text as a toast.
            CrocoDocHelper.CrocoDocHelperSessionResponseHandler handler = new CrocoDocHelper.CrocoDocHelperSessionResponseHandler() {
                @Override
                public void onSuccess(String session) {
                    String url = CrocoDocHelper.getViewDocUrl(session);
                    content.loadUrl(url);
                }

                @Override
                public void onFailure(String response) {
                    if (progressDialog.isShowing() && progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    displayDocError(response);
                }
            };
            CrocoDocHelper.createSession(uuid, handler);
        }

    }

    /**
     * Runs when a page finishes loading. For item or objective it calls the page's updateTextile
     * function with the escaped description, and in every case it closes the dialog if it is still
     * showing.
     */
    private void contentLoaded(WebView view) {

        // update content
        if (item != null) {
            // The description is placed inside single quotes within a javascript: URL, which is
            // why it is escaped first.
            String description = escapeJsString(item.getDescription());

            view.loadUrl("javascript:updateTextile('"+description+"', ''"+")");
        }
        if (objective != null) {
            String description = escapeJsString(objective.getDescription());

            // If both item and objective are set, both calls run, item's first.
            view.loadUrl("javascript:updateTextile('"+description+"')");
        }

        // The url branch has neither item nor objective, so for it this dismissal is the only
        // effect.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Makes text fit inside a single-quoted JavaScript literal within a javascript: URL.
     * Backslashes are doubled first so that the backslashes added by later steps are not doubled
     * again; for example a'b\c becomes a\'b\\c.
     */
    private static String escapeJsString(String value) {
        String escaped = value.replace("\\", "\\\\");
        escaped = escaped.replace("\n", "\\n");
        escaped = escaped.replace("\r", "\\r");
        escaped = escaped.replace("'", "\\'");
        escaped = escaped.replace("\"", "\\\"");
        // % becomes the \x25 escape, which the JavaScript string reads back as %, so no literal
        // percent sign reaches the URL text; for example 50% becomes 50\x25.
        escaped = escaped.replace("%", "\\x25");
        escaped = escaped.replace("\u2028", "\\u2028");
        escaped = escaped.replace("\u2029", "\\u2029");
        return escaped;
    }

    private void displayDocError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    // on click

    private void closeClicked() {
        finish();
    }

    // asynctask

    private class FindCCStandardTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... params) {
            // Runs off the main thread and writes the item field, which onPostExecute then reads
            // on the main thread; a name with no match leaves item null.
            item = DataHelper.getCCObjectiveByName(ccStandardName, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // With item now set, updateUI takes the item branch and loads the details page.
            updateUI();
            // a name the lookup does not find leaves nothing to load, so the dialog closes here
            if (item == null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

}
