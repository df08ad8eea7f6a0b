/*
 * Lists standards in an ItemsWithSearchFragment, feeds every standard's objectives to the
 * fragment's search, and opens GradesActivity for a tapped standard. Data comes from DataHelper's
 * cached standards. If the cache is null at creation, ParseStandardsTask parses standards and
 * objective styles in the background, then handleContentUpdated reloads both the list and the
 * search pool. onStart runs that refresh again and either continues a BreadcrumbHelper back chain
 * or logs a standards view.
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
import com.zalratia.StandardsApp.model.Standard;

public class StandardsActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener {

	private final static String TAG = "StandardsActivity";
	private static final boolean DEBUG = false;

	ItemsWithSearchFragment listItemsFragment = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_standards);
		listItemsFragment = (ItemsWithSearchFragment) getSupportFragmentManager().findFragmentById(R.id.listItemsFragment);
		listItemsFragment.setTitle("Standards");
		listItemsFragment.setListItems(DataHelper.getStandards());
		listItemsFragment.setListOnItemClickListener(this);
		// The search pool is rebuilt together with the list, so search covers the same standards
		// that are shown.
		listItemsFragment.setAllSearchObjectivesFromStandards(DataHelper.getStandards());
		if (DataHelper.getStandards() == null) {
			new ParseStandardsTask().execute(null,null,null);
		}
	}



	@Override
	protected void onStart() {
		super.onStart();
		handleContentUpdated();
		EasyTracker.getInstance().activityStart(this);
		// If more back steps are wanted than taken so far, this screen counts one and goes back
		// immediately without recording a view.
		if (BreadcrumbHelper.getDesiredBacks() > BreadcrumbHelper.getCurBacks()) {
			BreadcrumbHelper.setCurBacks(BreadcrumbHelper.getCurBacks() + 1);
			super.onBackPressed();
		} else {
			AnalyticsHelper.trackStandardsView(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void handleContentUpdated() {
		listItemsFragment.setListItems(DataHelper.getStandards());
		listItemsFragment.setAllSearchObjectivesFromStandards(DataHelper.getStandards());
		super.handleContentUpdated();
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Click positions are shifted down by one before use; tapping position 3 reads item 2 and
		// passes standardIndex 2 to GradesActivity.
		Standard item = (Standard) listItemsFragment.getListItem(position - 1);
		int visiblePos = position - 1;
		Intent intent = new Intent(this, GradesActivity.class);
		intent.putExtra("standardIndex",visiblePos);
		startActivity(intent);
	}

	private class ParseStandardsTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the main thread; onPostExecute then reloads the list and search pool on the
			// UI thread.
			DataHelper.parseStandards(getApplicationContext());
			DataHelper.parseObjectiveStyles(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			handleContentUpdated();
		}
	}


}
