/*
 * Gives every screen its own open Realm and, once per process, starts background cloud work that
 * later reaches back into whichever screen is in front. onCreate upgrades and opens the Realm and,
 * if the device is online and nothing has started yet, launches two independent DynamoHelper
 * chains. One chain broadcasts the version flags, then saves, prunes and presents recommended
 * items. The other downloads newer content and hands it to ParseContentTask. Static state ties
 * these together: cloudChecksStarted gates the start, and resumedActivity, kept by onResume and
 * onPause, is the screen the chains report to.
 */
package com.zalratia.StandardsApp.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.DynamoHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.helper.RecommendedItemHelper;
import com.zalratia.StandardsApp.helper.UpdateHelper;
import com.zalratia.StandardsApp.model.AWSApp;
import com.zalratia.StandardsApp.model.AWSAppVersion;
import com.zalratia.StandardsApp.model.AWSRecommendedItem;
import com.zalratia.StandardsApp.model.Migration;
import com.zalratia.StandardsApp.model.RecommendedItem;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

/**
 * Base of every screen. Sets up the resource helper and the Realm (with its migration), and the
 * first screen created while online starts the cloud checks: app version status, recommended
 * items and content updates.
 */
public class AppFragmentActivity extends FragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "AppFragmentActivity";

    /**
     * The cloud checks run once per process.
     */
    private static boolean cloudChecksStarted = false;

    /**
     * The screen in the foreground, told by handleContentUpdated when new content was parsed.
     * Screens in the background refresh from DataHelper when they start again.
     */
    private static AppFragmentActivity resumedActivity = null;

    /**
     * Opened in onCreate and closed in onDestroy; after that getRealm returns null, which
     * presentRecentUnviewedItem checks for.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every screen's creation, before any subclass code that may read resources
        // through the helper.
        AndroidResourceHelper.initialize(this);

        // Upgrades the default Realm file with Migration before it is opened, so getInstance on
        // the next line sees the current schema.
        Realm.migrateRealmAtPath(new File(getFilesDir(), Realm.DEFAULT_REALM_NAME).getAbsolutePath(), new Migration());
        this.realm = Realm.getInstance(this);

        // The flag is set before the calls go out, so later screens never start a second round,
        // and a failed check is not retried in this process. When offline the flag stays false, so
        // the next screen created online tries again.
        if (!cloudChecksStarted && !NetworkHelper.isOffline(this)) {
            cloudChecksStarted = true;
            // The application context outlives this screen, so the callbacks and ParseContentTask
            // can still use it after the screen is gone.
            startCloudChecks(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whichever subclass was resumed last becomes the target of the cloud callbacks.
        resumedActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears only its own entry, so it never wipes a screen that has already registered.
        if (resumedActivity == this) {
            resumedActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.realm != null) {
            this.realm.close();
            this.realm = null;
        }
    }

    public Realm getRealm() {
        return this.realm;
    }

    /**
     * Called when the content in DataHelper has changed. Screens override it to reload their
     * lists and call through to this.
     */
    protected void handleContentUpdated() {
        Log.d(TAG, "handleContentUpdated");
    }

    // cloud checks

    private static void startCloudChecks(final Context context) {
        Log.d(TAG, "startCloudChecks");
        // A single helper serves both chains and is passed on to loadRecommendedItems for the
        // second step of the version chain.
        final DynamoHelper dynamoHelper = new DynamoHelper();

        // app version status -> settings broadcast, then the app's recommended items
        dynamoHelper.getVersion(context, new DynamoHelper.DynamoHelperVersionResponseHandler() {
            @Override
            public void onSuccess(AWSAppVersion appVersion, boolean appEnabled, boolean masteryEnabled) {
                Log.d(TAG, "app version status: site enabled = " + appEnabled + ", mastery enabled = " + masteryEnabled);
                // DynamoHelper has stored the flags in the prefs; the screens that show them are told here
                Intent intent = new Intent("INTENT_APP_VERSION_STATUS_UPDATED");
                intent.putExtra("siteEnabled", appEnabled);
                intent.putExtra("masteryEnabled", masteryEnabled);
                context.sendBroadcast(intent);

                // Recommended items are fetched only after the version call succeeds, because the
                // app row is looked up from that version.
                loadRecommendedItems(context, dynamoHelper, appVersion);
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "app version status failed");
            }
        });

        // latest content version -> download, parse, tell the screen in the foreground
        dynamoHelper.getLatestContentVersion(context, new DynamoHelper.DynamoHelperContentVersionResponseHandler() {
            @Override
            public void onSuccess(String version, String url) {
                UpdateHelper updateHelper = new UpdateHelper();
                // If the version matches the one already downloaded, the chain ends here without a
                // download or a log line.
                if (updateHelper.isVersionDiffThanDownloadedVersion(context, version)) {
                    Log.d(TAG, "downloading content version " + version);
                    updateHelper.downloadContent(context, version, url, new UpdateHelper.UpdateHelperResponseHandler() {
                        @Override
                        public void onSuccess(String filePath) {
                            Log.d(TAG, "content downloaded to " + filePath);
                            // Parsing starts only after the download finishes, and runs on an
                            // AsyncTask to keep the four parse steps off the main thread.
                            new ParseContentTask(context).execute();
                        }

                        @Override
                        public void onFailure() {
                            Log.d(TAG, "content download failed");
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "content version check failed");
            }
        });
    }

    /**
     * Runs two lookups in turn: the version row gives the app row, and the app row gives its
     * active items. A failure at either step only logs and stops.
     */
    private static void loadRecommendedItems(final Context context, final DynamoHelper dynamoHelper, AWSAppVersion appVersion) {
        dynamoHelper.getAppForVersion(context, appVersion, new DynamoHelper.DynamoHelperAppResponseHandler() {
            @Override
            public void onSuccess(AWSApp app) {
                dynamoHelper.getActiveRecommendedItemsForApp(context, app, new DynamoHelper.DynamoHelperRecommendedItemsResponseHandler() {
                    @Override
                    public void onSuccess(ArrayList<AWSRecommendedItem> recommendedItems) {
                        RecommendedItemHelper itemHelper = new RecommendedItemHelper();
                        // Saving comes before deleting expired items, so the lookup in
                        // presentRecentUnviewedItem sees only current ones.
                        itemHelper.saveAWSRecommendedItems(context, recommendedItems);
                        itemHelper.deleteExpiredRecommendedItems(context);
                        presentRecentUnviewedItem(itemHelper);
                    }

                    @Override
                    public void onFailure() {
                        Log.d(TAG, "recommended items failed");
                    }
                });
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "app for version failed");
            }
        });
    }

    /**
     * Opens the newest unviewed item over the screen in the foreground. RecommendedItemActivity
     * marks every item viewed, so it is presented once.
     */
    private static void presentRecentUnviewedItem(RecommendedItemHelper itemHelper) {
        // Read once into a local, so a pause between the checks and startActivity cannot swap in a
        // different screen.
        AppFragmentActivity activity = resumedActivity;
        // If no screen is in front, or its Realm is closed, nothing is shown; the items stay
        // saved.
        if (activity == null || activity.getRealm() == null) {
            return;
        }

        // Uses the foreground screen's own Realm instead of opening another.
        RecommendedItem item = itemHelper.getRecentUnviewedItem(activity, activity.getRealm());
        if (item != null) {
            Intent intent = new Intent(activity, RecommendedItemActivity.class);
            intent.putExtra("recItemId", item.getId());
            activity.startActivity(intent);
        }
    }

    /**
     * Parses the downloaded content off the main thread (DataHelper reads the downloaded path
     * UpdateHelper stored), then tells the screen in the foreground and removes the old download.
     */
    private static class ParseContentTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        public ParseContentTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the four parses run in this fixed order and finish before
            // onPostExecute.
            DataHelper.parseStandards(this.context);
            DataHelper.parseObjectiveStyles(this.context);
            DataHelper.parseResources(this.context);
            DataHelper.parseRelatedStandards(this.context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d(TAG, "content parsed");
            // onPostExecute runs on the main thread, so the screen can touch its views here.
            if (resumedActivity != null) {
                resumedActivity.handleContentUpdated();
            }
            new UpdateHelper().deleteUnusedDownloadDir(this.context);
        }
    }
}
