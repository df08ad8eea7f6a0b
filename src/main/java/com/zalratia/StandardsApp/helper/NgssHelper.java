/*
 * Applies a font-size percentage to up to four named web views in a detail layout, and only in the
 * NGSS build. The view ids are resolved by name at run time, and views missing from parentView are
 * skipped. From Ice Cream Sandwich on, the percentage goes straight to setTextZoom. Older versions
 * map it to one of three fixed sizes.
 */
package com.zalratia.StandardsApp.helper;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class NgssHelper {

    /**
     * The NewApi lint warning is suppressed because setTextZoom is called only behind the SDK
     * version check below.
     */
    @SuppressLint("NewApi")
    public static void updateNgssFontsForDetailLayout(int fontSizeScale, View parentView) {
        if (!BuildHelper.buildingForNgss())
            return;

        int scienceWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/scienceWebView");
        int disciplinaryWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/disciplinaryWebView");
        int crosscuttingWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/crosscuttingWebView");
        int relatedWebViewId = AndroidResourceHelper.getInstance().getResourceId("id/relatedWebView");

        int[] webViewsToUpdate = new int[]{
                scienceWebViewId, disciplinaryWebViewId, crosscuttingWebViewId, relatedWebViewId
        };

        for (int wvId : webViewsToUpdate) {
            WebView webView = (WebView) parentView.findViewById(wvId);
            if (webView == null)
                continue;
            // setTextZoom takes the percentage directly, so 100 means normal size and 150 means
            // one and a half times.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webView.getSettings().setTextZoom(fontSizeScale);
            } else {
                // Only exact values are matched: 100 maps to NORMAL, 133 maps to LARGER, and any
                // other value, such as 120 or 166, falls to LARGEST.
                if (fontSizeScale == 100) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                } else if (fontSizeScale == 133) {
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                } else {
                    webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
                }
            }
        }
    }

}
