/*
 * Lists resources in an ItemsFragment and, on a tap, opens either a document or the resource's
 * sub-items. The list is filled from DataHelper's cached resources. When that cache is null at
 * creation, ParseResourcesTask parses it in the background and then calls handleContentUpdated to
 * refresh the list. On each start the activity either continues a pending chain of back presses
 * counted by BreadcrumbHelper or records a resources view in analytics.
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
import com.zalratia.StandardsApp.app.fragment.ItemsFragment;
import com.zalratia.StandardsApp.helper.AnalyticsHelper;
import com.zalratia.StandardsApp.helper.BreadcrumbHelper;
import com.zalratia.StandardsApp.helper.DataHelper;
import com.zalratia.StandardsApp.helper.NetworkHelper;
import com.zalratia.StandardsApp.model.Resource;

public class ResourcesActivity extends AppFragmentActivity implements AdapterView.OnItemClickListener {

	private final static String TAG = "ResourcesActivity";
	private static final boolean DEBUG = false;


	ItemsFragment listItemsFragment = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_resources);
		listItemsFragment = (ItemsFragment) getSupportFragmentManager().findFragmentById(R.id.listItemsFragment);
		listItemsFragment.setTitle("Resources");
		// A null cache gives an empty list until the background parse finishes and
		// handleContentUpdated reloads it.
		listItemsFragment.setListItems(DataHelper.getResources());
		listItemsFragment.setListOnItemClickListener(this);
		if (DataHelper.getResources() == null) {
			new ParseResourcesTask().execute(null,null,null);
		}

	}



	@Override
	protected void onStart() {
		super.onStart();
		handleContentUpdated();
		EasyTracker.getInstance().activityStart(this);
		// When more back steps are wanted than have been taken, this screen counts one more and
		// leaves at once, so a multi-level jump back passes through it without logging a view.
		if (BreadcrumbHelper.getDesiredBacks() > BreadcrumbHelper.getCurBacks()) {
			BreadcrumbHelper.setCurBacks(BreadcrumbHelper.getCurBacks() + 1);
			super.onBackPressed();
		} else {
			AnalyticsHelper.trackResourcesView(this);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void handleContentUpdated() {
		listItemsFragment.setListItems(DataHelper.getResources());
		super.handleContentUpdated();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Resource item = (Resource) listItemsFragment.getListItem(position);


		if (item.getLink() != null) {

			if (NetworkHelper.isOffline(this)) {
				NetworkHelper.displayOfflineAlert(this);
			} else {

				Intent intent = new Intent(this, DocActivity.class);
				// A non-empty uuid takes precedence over the link, so DocActivity receives exactly
				// one of "uuid" or "url".
				if (item.getUuid() != null && item.getUuid().length() > 0) {
					intent.putExtra("uuid", item.getUuid());
				} else {
					intent.putExtra("url", item.getLink());
				}
				intent.putExtra("title", item.getName());
				startActivity(intent);


			}
		} else {
			// Entries without a link open their own items in ResourceItemsActivity, which receives
			// the whole Resource as an extra.
			Intent intent = new Intent(this,ResourceItemsActivity.class);
			intent.putExtra("resource",item);
			startActivity(intent);
		}
	}



	private class ParseResourcesTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// This runs off the main thread, and onPostExecute then refreshes the list on the UI
			// thread.
			DataHelper.parseResources(getApplicationContext());
			DataHelper.parseObjectiveStyles(getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			handleContentUpdated();
		}
	}
}
