/*
 * Opens a fixed site in the browser when the logo is tapped, gated by the stored site flag.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SiteHelper {

    private static final String SITE_URL = "https://www.teachercommunity.example/";

    /**
     * Opens the company site in the browser, unless the app version status turned the site off.
     */
    public static void logoClicked(Context context) {
        // When the flag is off, the tap does nothing and shows no message.
        if (SettingsHelper.isSiteEnabled(context)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL));
            context.startActivity(browserIntent);
        }
    }
}
