/*
 * Covers starting with no server answering. CloudStart.start launches the app, and settle waits
 * until both the app version status check and the content version check have logged their failure;
 * the app must then be unchanged. The second test calls the two later DynamoHelper lookups
 * directly, since a failed version check never leads to them at start-up. It collects each
 * onFailure in a shared list until both have reported.
 */
package com.zalratia.StandardsApp.app;

import android.app.Application;

import com.zalratia.StandardsApp.helper.DynamoHelper;
import com.zalratia.StandardsApp.model.AWSApp;
import com.zalratia.StandardsApp.model.AWSAppVersion;
import com.zalratia.StandardsApp.model.AWSRecommendedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The server stand-in is not started here: nothing answers. */
@RunWith(RobolectricTestRunner.class)
public class NoServerStartTest {

    @Test
    public void aStartWithoutAServerLeavesTheAppAsItIs() throws Exception {
        MainActivity activity = CloudStart.start();
        // Both log lines are required, so the state is compared only after both requests have
        // failed, not after the first.
        CloudStart.settle(() -> CloudStart.logged("app version status failed") && CloudStart.logged("content version check failed"));

        CloudStart.assertAppAsItIs(activity);
    }

    /** The app and item lookups, reached once the version check has answered, fail softly too. */
    @Test
    public void theLaterLookupsReportFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A version carrying only its group name is the input given to getAppForVersion.
        AWSAppVersion version = new AWSAppVersion();
        version.setAppGroupName("ccss-android");
        AWSApp ccss = new AWSApp();
        // Groups are a comma-separated string with a space after the comma, the same form used in
        // RecommendedItemsTest.
        ccss.setGroups("ccss, android");
        // Each handler adds its own tag on failure, so a size of 2 means both lookups reported.
        final List<String> failures = new ArrayList<String>();

        DynamoHelper dynamoHelper = new DynamoHelper();
        dynamoHelper.getAppForVersion(app, version, new DynamoHelper.DynamoHelperAppResponseHandler() {
            public void onSuccess(AWSApp result) {
            }

            public void onFailure() {
                failures.add("app");
            }
        });
        dynamoHelper.getActiveRecommendedItemsForApp(app, ccss, new DynamoHelper.DynamoHelperRecommendedItemsResponseHandler() {
            public void onSuccess(ArrayList<AWSRecommendedItem> items) {
            }

            public void onFailure() {
                failures.add("items");
            }
        });
        // onSuccess adds nothing, so a lookup that succeeded would leave this condition unmet.
        CloudStart.settle(() -> failures.size() == 2);
    }
}
