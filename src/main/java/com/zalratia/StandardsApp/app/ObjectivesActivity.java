/*
 * Lists the groups and objectives of one grade, passed whole as an extra, and routes a tapped
 * objective either to DocActivity when it has a link or to DetailContentActivity with all of the
 * grade's objectives. The standard is looked up by index in the shared parsed data, and a
 * background task parses that data if the lookup fails. On start it follows the same breadcrumb
 * back-stepping as the other list screens.
 */
package com.zalratia.StandardsApp.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.app.fragment.ObjectivesFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.BreadcrumbHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.model.Grade;
import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.Standard;

import java.util.ArrayList;

public class ObjectivesActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "ObjectivesActivity";

    private Standard standard;
    private int standardIndex;
    private Grade grade;

    ObjectivesFragment objectivesFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_objectives);

        // setup data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The grade comes whole from the extras, so the list below can be filled even while
            // the standard is still being parsed.
            grade = (Grade) extras.get("grade");
            standardIndex = extras.getInt("standardIndex");
            standard = DataHelper.getStandardAtIndex(standardIndex);
        }
        if (standard == null) {
            // After parsing, the task sets standard from the same index.
            new ParseStandardsTask().execute(null,null,null);
        }

        // setup fragment
        objectivesFragment = (ObjectivesFragment) getSupportFragmentManager().findFragmentById(R.id.objectivesFragment);

        // Without a grade extra the fragment is left unfilled and no click listener is set.
        if (grade != null) {
            objectivesFragment.setTitle(grade.getName());
            objectivesFragment.setListItems(grade.getGroupsAndObjectives());
            objectivesFragment.setListOnItemClickListener(this);
            objectivesFragment.setAllSearchObjectives(grade.getObjectives());
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Start the analytics tracking
        EasyTracker.getInstance().activityStart(this);

        // check breadcrumb
        if (BreadcrumbHelper.getDesiredBacks() > BreadcrumbHelper.getCurBacks()) {
            // While curBacks is below desiredBacks, each start counts one more back and leaves;
            // otherwise the grade view is tracked.
            int numBacks = BreadcrumbHelper.getCurBacks();
            numBacks++;
            BreadcrumbHelper.setCurBacks(numBacks);
            super.onBackPressed();
        } else {
            // analytics
            AnalyticsHelper.trackGradeView(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);  // Stop the analytics tracking
    }

    // list

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // update data
        int itemPosition = position - 1;
        // A row may be a group header or an objective; only objectives react to a tap, and the
        // position is shifted by one, so position 3 reads row 2.
        Object item = objectivesFragment.getListItem(itemPosition);

        if (item instanceof Objective) {
            Objective objective = (Objective) item;
            // A linked objective opens in the document viewer by uuid, with its name as the
            // heading; without a link, the detail screen gets the objective together with the
            // grade's whole objective list.
            if (objective.getLink() != null) {
                // start next activity
                Intent intent = new Intent(this, DocActivity.class);
                intent.putExtra("uuid", objective.getUuid());
                intent.putExtra("title", objective.getName());
                startActivity(intent);
            } else {
                // start next activity
                Intent intent = new Intent(this, DetailContentActivity.class);
                intent.putExtra("standardIndex", standardIndex);
                intent.putExtra("grade", grade);
                intent.putExtra("detailItem", objective);
                // The cast to ArrayList requires getObjectives to return an ArrayList at runtime;
                // otherwise it throws ClassCastException.
                intent.putExtra("detailItems", (ArrayList) grade.getObjectives());
                startActivity(intent);
            }
        }
    }

    // asynctask

    private class ParseStandardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Application context is used so the parse does not hold this activity while it runs.
            DataHelper.parseStandards(getApplicationContext());
            DataHelper.parseObjectiveStyles(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only the standard field is refreshed; the fragment was already filled from the grade
            // in onCreate.
            standard = DataHelper.getStandardAtIndex(standardIndex);
        }

    }

}
