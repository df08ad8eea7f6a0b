/*
 * Lists the grades of one standard, chosen by the standardIndex extra, in a searchable list
 * fragment, and opens ObjectivesActivity for a tapped grade. If the shared standard data has not
 * been parsed yet, a background task parses standards and objective styles before the fragment is
 * filled. On start, a shared breadcrumb counter can make it step back automatically until the
 * desired number of backs is reached.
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
import com.zalratia.StandardsApp.app.fragment.ItemsWithSearchFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.BreadcrumbHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.model.Grade;
import com.zalratia.StandardsApp.model.Standard;

public class GradesActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener {

    private static final boolean DEBUG = false;
    private static final String TAG = "GradesActivity";

    private Standard standard;
    private int standardIndex;

    ItemsWithSearchFragment listItemsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grades);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key, or no extras at all, leaves the index at 0, so the first standard is
            // used.
            standardIndex = extras.getInt("standardIndex");
            standard = DataHelper.getStandardAtIndex(standardIndex);
        }

        listItemsFragment = (ItemsWithSearchFragment) getSupportFragmentManager().findFragmentById(R.id.listItemsFragment);

        if (standard != null) {
            updateFragment();
        } else {
            // A null standard means the shared data has not been parsed yet; the task parses it
            // and then fills the fragment.
            new ParseStandardsTask().execute(null,null,null);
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
            // Counting this back before calling super.onBackPressed lets each screen on the stack
            // pop once until curBacks reaches desiredBacks; the view is tracked only when this
            // screen stays.
            int numBacks = BreadcrumbHelper.getCurBacks();
            numBacks++;
            BreadcrumbHelper.setCurBacks(numBacks);
            super.onBackPressed();
        } else {
            AnalyticsHelper.trackStandardView(this);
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
        // The list position is one ahead of the grade index; for example, position 3 reads grade
        // 2.
        Grade grade = (Grade) listItemsFragment.getListItem(itemPosition);

        // start next activity
        Intent intent = new Intent(this,ObjectivesActivity.class);
        intent.putExtra("standardIndex", standardIndex);
        // The grade travels whole, and the index goes with it so the next screen can look the
        // standard up again.
        intent.putExtra("grade", grade);

        startActivity(intent);

    }

    // UI setup

    private void updateFragment() {
        // Called only once standard is set; fills the icon, title, grade rows, click listener and
        // the objectives that search covers.
        listItemsFragment.setListIconImageResource(standard.getIconResource());
        listItemsFragment.setTitle(standard.getName());
        listItemsFragment.setListItems(standard.getGrades());
        listItemsFragment.setListOnItemClickListener(this);
        listItemsFragment.setAllSearchObjectives(standard.getObjectives());
    }

    // asynctask

    private class ParseStandardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The application context is used because it outlives this activity while the task
            // runs.
            DataHelper.parseStandards(getApplicationContext());
            DataHelper.parseObjectiveStyles(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Read again after parsing, since the lookup in onCreate ran before the data existed.
            standard = DataHelper.getStandardAtIndex(standardIndex);
            updateFragment();
        }

    }

}
