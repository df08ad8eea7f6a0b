package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

    /**
     * The Context is used only for its AssetManager, so any Context works. If the asset path is
     * absent, createFromAsset throws a runtime exception and does not return null.
     */
    public static Typeface getViewTitleTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Light.ttf");
        return tf;
    }

    public static Typeface getViewSubTitleTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Regular.ttf");
        return tf;
    }

    public static Typeface getViewSummaryTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Italic.ttf");
        return tf;
    }

    public static Typeface getViewImpactTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Bold.ttf");
        return tf;
    }

    public static Typeface getCellTitleTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Light.ttf");
        return tf;
    }

    public static Typeface getCellGroupTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Semibold.ttf");
        return tf;
    }

    public static Typeface getDocTitleTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/open-sans/OpenSans-Semibold.ttf");
        return tf;
    }

    public static Typeface getCellDescTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Light.ttf");
        return tf;
    }

    public static Typeface getCopyrightTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Italic.ttf");
        return tf;
    }

    public static Typeface getCopyrightLinkTypeface(Context activity) {
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/open-sans/OpenSans-Bold.ttf");
        return tf;
    }

}
