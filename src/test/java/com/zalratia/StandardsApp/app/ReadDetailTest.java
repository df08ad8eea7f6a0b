/*
 * Opens the detail views the way the lists do and checks them. On a phone, a tap in
 * ObjectivesActivity starts DetailContentActivity, whose ViewPager holds one WebView page per
 * objective. On a tablet the lists and a detail pane sit inside MainActivity. Pages first load an
 * HTML asset and then, after StandardsUi.finishLoading, receive their text through a
 * javascript:updateTextile call. The font buttons store a scale under font_size_scale in the
 * "prefs" SharedPreferences and reload the shown pages so the new text zoom applies. NotesTest
 * uses these openers too.
 */
package com.zalratia.StandardsApp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.HTMLHelper;
import com.zalratia.StandardsApp.model.Objective;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the detail pager on phones, the detail pane on tablets, and the font size. */
@RunWith(RobolectricTestRunner.class)
public class ReadDetailTest {

    /** The phone detail screen for row 3 (K.CC.4) of Mathematics, Kindergarten, as that list opens it. */
    static DetailContentActivity openKcc4OnPhone() {
        Context app = RuntimeEnvironment.getApplication();
        // Standards and objective styles are parsed first, since getStandardAtIndex and the
        // objectives list read them from DataHelper.
        DataHelper.parseStandards(app);
        DataHelper.parseObjectiveStyles(app);
        Intent intent = new Intent(app, ObjectivesActivity.class);
        intent.putExtra("standardIndex", 0);
        // Standard 0 with its first grade is the Mathematics, Kindergarten list named above.
        intent.putExtra("grade", DataHelper.getStandardAtIndex(0).getGrades().get(0));
        ObjectivesActivity objectives = Robolectric.buildActivity(ObjectivesActivity.class, intent).setup().get();
        // Row 3 leads to K.CC.4; the tap only records the started intent, which the next line
        // builds the detail screen from.
        StandardsUi.tap((ListView) objectives.findViewById(R.id.itemList), 3);
        DetailContentActivity detail = Robolectric.buildActivity(DetailContentActivity.class, shadowOf(objectives).getNextStartedActivity()).setup().get();
        // Without this, only the first page would be loaded when page() looks up its neighbours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // pages after the first load 500 ms later
        return detail;
    }

    /** The tablet's detail pane for row 2 (K.CC.1) of Mathematics, Kindergarten, as its lists open it. */
    static MainActivity openKcc1OnTablet() throws InterruptedException {
        return openKcc1OnTablet(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Takes the controller from the caller so that caller can later pause or destroy the same
     * screen.
     */
    static MainActivity openKcc1OnTablet(ActivityController<MainActivity> screen) throws InterruptedException {
        MainActivity main = screen.get();
        ListView standards = (ListView) main.findViewById(R.id.listItemsWithSearchLayout).findViewById(R.id.itemList);
        // Waits until the standards list has its 3 rows, which fill in after start-up.
        StandardsUi.settle(() -> standards.getAdapter().getCount() == 3);
        StandardsUi.tap(standards, 1);
        // The same list is tapped at row 1 twice; the second tap acts on whatever the first tap
        // put in it.
        StandardsUi.tap(standards, 1);
        StandardsUi.tap((ListView) main.findViewById(R.id.objectivesLayout).findViewById(R.id.itemList), 2); // K.CC.1
        return main;
    }

    /** The WebView of the pager's page for position. */
    static WebView page(DetailContentActivity detail, int position) {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // Pager pages are tagged with their position as a string, so "" + position builds the tag
        // to look up.
        return (WebView) pager.findViewWithTag("" + position).findViewById(R.id.content);
    }

    static int storedFontSize(Context context) {
        // Returns 0 while no size has been chosen.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("font_size_scale", 0);
    }

    @Test
    public void phonePagerStartsAtTheChosenObjectiveFollowsASwipeAndScalesTheText() {
        DetailContentActivity detail = openKcc4OnPhone();
        View screen = detail.getWindow().getDecorView();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
        // K.CC.4 is page 1, with a page on each side, so both arrows show.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("K.CC.4", StandardsUi.text(screen, R.id.heading));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.leftArrow).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rightArrow).getVisibility());

        WebView page = page(detail, 1);
        assertEquals("file:///android_asset/data/details_math.html", StandardsUi.lastUrl(page));
        StandardsUi.finishLoading(page);
        // Newlines in the text are escaped as \n inside the JavaScript string argument.
        assertTrue(StandardsUi.lastUrl(page).startsWith("javascript:updateTextile('Understand the relationship between numbers and quantities; connect counting to cardinality.\\n\\n* When"));
        // 100 is the text zoom before any size is chosen.
        assertEquals(100, page.getSettings().getTextZoom());
        assertEquals("file:///android_asset/data/details.html", StandardsUi.lastUrl(page(detail, 2))); // K.OA.1 has no style

        WebView first = page(detail, 0);
        StandardsUi.finishLoading(first);
        // Page 2 is the last page, so the right arrow turns INVISIBLE.
        pager.setCurrentItem(2);
        assertEquals("K.OA.1", StandardsUi.text(screen, R.id.heading));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.leftArrow).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.rightArrow).getVisibility());

        detail.findViewById(R.id.fontSizeButton).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.changeFontSizeLayout).getVisibility());
        detail.findViewById(R.id.fontSizeLargeButton).performClick();
        // The large button stores 166 as the scale.
        assertEquals(166, storedFontSize(detail));
        assertEquals("file:///android_asset/data/details_math.html", StandardsUi.lastUrl(page)); // reloaded
        StandardsUi.finishLoading(page);
        // The zoom is applied only once the reloaded page finishes loading.
        assertEquals(166, page.getSettings().getTextZoom());
        assertTrue(StandardsUi.lastUrl(first).startsWith("javascript:")); // page 0 left the pager, so it is not reloaded
    }

    @Test
    public void largeDisplayColumnsGetValidWidths() {
        // Builds an Objective from JSON with a clarification, an assessment boundary and one
        // related standard, enough input for both HTML builders, each called with false.
        Objective objective = new Gson().fromJson("{\"name\": \"1-LS1-1\", \"clarification\": \"Leaves\", \"assessment_boundary\": \"None\","
                + " \"ccss\": [{\"name\": \"W.1.7\", \"subject\": \"ELA\", \"short_description\": \"Research\"}]}", Objective.class);
        String html = HTMLHelper.getClarificationAndAssessmentsHTML(objective, false) + HTMLHelper.getRelatedStandardsHTML(objective, false);
        // The two columns must come out as 30% and 70%.
        assertTrue(html.contains("width: 30%;") && html.contains("width: 70%\""));
        // No doubled percent sign may remain in the generated HTML.
        assertFalse(html.contains("%%"));
    }

    @Test
    @Config(qualifiers = StandardsUi.TABLET)
    public void tabletDetailPaneShowsTheChosenItemAndScalesTheText() throws Exception {
        MainActivity main = openKcc1OnTablet();

        View pane = main.findViewById(R.id.detailPane);
        WebView content = (WebView) pane.findViewById(R.id.content);
        assertEquals("K.CC.1", StandardsUi.text(pane, R.id.heading));
        assertEquals("file:///android_asset/data/details_math.html", StandardsUi.lastUrl(content));
        // The content stays GONE until its load finishes, and is checked VISIBLE right after.
        assertEquals(View.GONE, content.getVisibility());
        StandardsUi.finishLoading(content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(StandardsUi.lastUrl(content).startsWith("javascript:updateTextile('Count to 100 by ones and by tens.\\n\\nStudents"));

        pane.findViewById(R.id.fontSizeButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.changeFontSizeLayout).getVisibility());
        main.findViewById(R.id.fontSizeMediumButton).performClick();
        assertEquals(133, storedFontSize(main));
        // On a tablet the size change reloads the pane once through reload() rather than loading
        // the asset again.
        assertEquals(1, shadowOf(content).getReloadInvocations());
        StandardsUi.finishLoading(content);
        // The medium size is applied as zoom 133 after the reload completes.
        assertEquals(133, content.getSettings().getTextZoom());
    }
}
