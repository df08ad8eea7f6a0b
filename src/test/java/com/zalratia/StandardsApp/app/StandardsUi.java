/*
 * Static helpers for the app's tests: they tap rows and the search field as a user would, read
 * texts, and wait on background work through Wait. TABLET is the device qualifier that the tablet
 * tests run under.
 */
package com.zalratia.StandardsApp.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.Wait;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user would: tap list rows, open a list's search, let pages and
 * background tasks finish.
 */
final class StandardsUi {

    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /** Lets background AsyncTasks run and post their results, until done holds (10 s at most). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        Wait.until(done);
    }

    /** The view the list's adapter gives for row pos. */
    public static View row(ListView list, int pos) {
        // A null convert view makes the adapter build a fresh row rather than the one on screen,
        // so reads and clicks act on a detached copy.
        return list.getAdapter().getView(pos, null, list);
    }

    /** A tap on row pos of the list. */
    public static void tap(ListView list, int pos) {
        // The fresh row is passed as the clicked view, so the item listener can look inside it.
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
    }

    /** A tap on the search row (row 0) of a searchable list. */
    public static void tapSearchRow(ListView list) {
        row(list, 0).findViewById(R.id.searchField).performClick();
    }

    /** The title text of row pos. */
    public static String title(ListView list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.title)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page the WebView last loaded finishes loading. */
    public static void finishLoading(WebView webView) {
        // Robolectric's WebView does not finish pages by itself, so this calls the client's
        // onPageFinished with the last loaded URL; a WebViewClient must already be set.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
