/*
 * Checks the search overlay of the standards lists on phone and tablet: typing a term, the grouped
 * results, opening a result and cancelling. search types into the overlay's edit text and waits
 * for the results adapter to report a change, so each assertion reads the rows for that term only.
 * standardsScreen prepares a phone StandardsActivity with the overlay already open. The results
 * are flattened into one string with bracketed group headers, so a single assertEquals checks both
 * order and grouping.
 */
package com.zalratia.StandardsApp.app;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.model.DetailItem;
import com.zalratia.StandardsApp.model.Group;
import com.zalratia.StandardsApp.model.TitleIconItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the search overlay of a list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Types the term and returns the result rows, headers as "[name]". */
    private static String search(View pane, String term) throws Exception {
        ListView results = (ListView) pane.findViewById(R.id.searchResultsList);
        boolean[] listed = {false};
        // The observer is registered before the text is set, so this search's change notice cannot
        // be missed; every call registers a new observer with its own flag.
        results.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                listed[0] = true;
            }
        });
        ((EditText) pane.findViewById(R.id.searchEditText)).setText(term);
        // Waits until the adapter has reported the filtered rows.
        StandardsUi.settle(() -> listed[0]);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object row = results.getAdapter().getItem(i);
            String name = ((TitleIconItem) row).getName();
            // Rows are joined with single spaces, and Group rows are bracketed, for example
            // "[Mathematics] K.CC.1".
            rows.append(rows.length() > 0 ? " " : "").append(row instanceof Group ? "[" + name + "]" : name);
        }
        return rows.toString();
    }

    private static StandardsActivity standardsScreen() throws Exception {
        StandardsActivity activity = Robolectric.buildActivity(StandardsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.itemList);
        // A count of 3 marks the list as loaded; row 0 is the search row that tapSearchRow uses.
        StandardsUi.settle(() -> list.getAdapter().getCount() == 3);
        StandardsUi.tapSearchRow(list);
        return activity;
    }

    @Test
    public void phoneSearchGroupsByStandardOpensTheDetailAndCancels() throws Exception {
        StandardsActivity activity = standardsScreen();
        View screen = activity.getWindow().getDecorView();
        // Tapping the search row swaps the heading for the overlay.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchOverlayLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.heading).getVisibility());

        // "name" is in the descriptions of two Mathematics objectives and one English one
        assertEquals("[Mathematics] K.CC.1 K.CC.4 [English Language Arts] W.1.1", search(screen, "name"));
        // Position 2 skips the Mathematics header and K.CC.1, so the row tapped is K.CC.4.
        StandardsUi.tap((ListView) activity.findViewById(R.id.searchResultsList), 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("K.CC.4", ((DetailItem) detail.getSerializableExtra("detailItem")).getName());
        // Along with the tapped item, the intent carries a list of three DetailItems.
        assertEquals(3, ((ArrayList<?>) detail.getSerializableExtra("detailItems")).size());

        // A term with no match gives no rows, hence the empty string, and the no-results label is
        // shown.
        assertEquals("", search(screen, "zzz"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSearchResultsLabel).getVisibility());

        activity.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.searchOverlayLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.heading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
        // Cancelling also clears the typed term.
        assertEquals("", StandardsUi.text(screen, R.id.searchEditText));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletSearchOfOneStandardDropsItsHeaderAndOpensTheDetailPane() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pane = main.findViewById(R.id.listItemsWithSearchLayout);
        ListView list = (ListView) pane.findViewById(R.id.itemList);
        StandardsUi.settle(() -> list.getAdapter().getCount() == 3);
        StandardsUi.tap(list, 2); // English Language Arts: its grades, searching its objectives only
        StandardsUi.tapSearchRow(list);

        // Only one standard is searched, so no group header comes before the rows.
        assertEquals("RL.K.1 RL.1.1", search(pane, "RL"));
        // Position 1 is RL.1.1, since there is no header to skip.
        StandardsUi.tap((ListView) pane.findViewById(R.id.searchResultsList), 1);
        View detailPane = main.findViewById(R.id.detailPane);
        assertEquals("RL.1.1", StandardsUi.text(detailPane, R.id.heading));
        // The detail pane loads the details page bundled in the app's assets.
        assertEquals("file:///android_asset/data/details.html", StandardsUi.lastUrl((WebView) detailPane.findViewById(R.id.content)));

        pane.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, pane.findViewById(R.id.heading).getVisibility());
        assertEquals(View.GONE, pane.findViewById(R.id.logo).getVisibility()); // hidden below the top level
    }

    @Test
    public void searchIgnoresDotsAndHyphensAndReadsOriginalNamesAndDescriptions() throws Exception {
        View screen = standardsScreen().getWindow().getDecorView();
        // "k-cc1" matches K.CC.1 because dots and hyphens are left out of the comparison and case
        // is ignored.
        assertEquals("[Mathematics] K.CC.1", search(screen, "k-cc1"));                 // name
        assertEquals("[English Language Arts] RL.K.1 RL.1.1", search(screen, "ELA-Literacy.RL")); // original name
        assertEquals("[English Language Arts] RF.K.1", search(screen, "organization of print")); // short description
        assertEquals("[Mathematics] K.CC.4", search(screen, "cardinality"));          // description
    }
}
