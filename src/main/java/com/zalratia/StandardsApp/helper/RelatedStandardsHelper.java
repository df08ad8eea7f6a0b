package com.zalratia.StandardsApp.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.SimpleObjective;

public class RelatedStandardsHelper {
    private static final String TAG = "DetailContentFragment";
    private static final boolean DEBUG = false;

    public RelatedStandardsHelper() {

    }

    public static boolean isNGSSUrl(String inputUrl) {
        String relatedStandardsUrl = "ngss://standard/";
        return inputUrl.contains(relatedStandardsUrl);
    }

    public static boolean isCCSSUrl(String inputUrl) {
        String relatedStandardsUrl = "ccss://standard/";
        return inputUrl.contains(relatedStandardsUrl);
    }

    public static SimpleObjective getObjectiveFromNGSSUrl(String inputUrl) {
        SimpleObjective relatedSimpleObjective = null;
        String relatedStandardsUrl = "ngss://standard/";

        if (inputUrl.contains(relatedStandardsUrl)) {
            String relatedStandardIdStr = inputUrl.replace(relatedStandardsUrl, "");
            int standardId = Integer.parseInt(relatedStandardIdStr);
            relatedSimpleObjective = DataHelper.getRelatedSimpleObjective(standardId);
        }

        return relatedSimpleObjective;
    }

    public static String getObjectiveNameFromCCSSUrl(String inputUrl) {
        String objectiveName = null;
        String relatedStandardsUrl = "ccss://standard/";

        if (inputUrl.contains(relatedStandardsUrl)) {
            objectiveName = inputUrl.replace(relatedStandardsUrl, "");
        }

        return objectiveName;
    }

    public static Objective getObjectiveFromCCSSUrl(String inputUrl, Context context) {
        Objective commonCoreObjective = null;
        String relatedStandardsUrl = "ccss://standard/";

        if (inputUrl.contains(relatedStandardsUrl)) {
            String standardName = inputUrl.replace(relatedStandardsUrl, "");
            commonCoreObjective = DataHelper.getCCObjectiveByName(standardName, context);
        }

        return commonCoreObjective;
    }

    /**
     * Tries the link with ACTION_VIEW first. If no installed app handles it, the store listing for
     * the package is opened through a market: link, and if nothing handles that either, the same
     * listing is opened as a web page.
     */
    public static void handleCCSSUrlClick(String relatedStandardsUrl, Activity context) {
        try {
            Intent ccIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(relatedStandardsUrl));
            context.startActivity(ccIntent);
        } catch (ActivityNotFoundException anfe) {
            // No app installed, so open the play store link
            try {
                String ccssPackageName = "com.zalratia.CommonCore";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ccssPackageName));
                context.startActivity(i);
            } catch (android.content.ActivityNotFoundException anfe2) {
                String ccssPackageName = "com.zalratia.CommonCore";
                String ccssPlayUrl = "http://play.google.com/store/apps/details?id=" + ccssPackageName;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ccssPlayUrl)));
            }
        }
    }
}
