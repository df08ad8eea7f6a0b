/*
 * Runs four DynamoDB lookups (app version, app, content version, recommended items), each in an
 * AsyncTask whose background work reports back through a two-method handler on the main thread.
 * Each public entry point first checks NetworkHelper.isOffline and, when offline, calls onFailure
 * at once without starting a task; a null handler is tolerated on every path. All tasks started by
 * one helper share its AmazonClientManager and build a new DynamoDBMapper from its ddb() client
 * per call. The data chains: getVersion yields the AWSAppVersion that getAppForVersion takes, and
 * the AWSApp that returns supplies the groups getActiveRecommendedItemsForApp filters by. The
 * version lookup also writes the site and mastery flags to the "prefs" SharedPreferences and may
 * create a version row.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.zalratia.StandardsApp.model.AWSApp;
import com.zalratia.StandardsApp.model.AWSAppContent;
import com.zalratia.StandardsApp.model.AWSAppVersion;
import com.zalratia.StandardsApp.model.AWSRecommendedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DynamoHelper {

	private static final String TAG = "DynamoHelper";
	private static final boolean DEBUG = false;

	/**
	 * Created once in the constructor and used by every task this instance starts, so all lookups
	 * go through the same client manager.
	 */
	private AmazonClientManager aws;
	
	public DynamoHelper() {
		aws = new AmazonClientManager();
	}

	/**
	 * onSuccess always gets a non-null app; onFailure covers being offline, a missing row and any
	 * exception thrown while loading, including a null appVersion.
	 */
	public interface DynamoHelperAppResponseHandler {
		public void onSuccess(AWSApp app);
		public void onFailure();
	}

	private class AppForVersionTask extends AsyncTask<Void, Void, AWSApp> {

		private AWSAppVersion                         appVersion;
		private DynamoHelperAppResponseHandler responseHandler;

		public AppForVersionTask(AWSAppVersion appVersion, DynamoHelperAppResponseHandler responseHandler) {
			this.appVersion      = appVersion;
			this.responseHandler = responseHandler;
		}

		@Override
		protected AWSApp doInBackground(Void... params) {

			AWSApp app = null;
			// The app is loaded by the version's app group name as its key. A missing row or a
			// failed load gives null, which onPostExecute reports as onFailure.
			DynamoDBMapper mapper = new DynamoDBMapper(aws.ddb());

			// load the app for this version's app group
			try {
				app = mapper.load(AWSApp.class, appVersion.getAppGroupName());
			} catch (Exception e) {
				Log.e(TAG, "failed to load the app", e);
			}
			if (app != null) {
				Log.d(TAG, "hey, this app exists!: "+app);
			} else {
				app = null;
			}

			return app;
		}

		@Override
		protected void onPostExecute(AWSApp result) {
			// With no handler the loaded app is simply dropped; nothing else observes the task's
			// result.
			if (responseHandler != null) {
				if (result != null) {
					responseHandler.onSuccess(result);
				} else {
					responseHandler.onFailure();
				}
			}
		}
	}

	public void getAppForVersion(Context context, AWSAppVersion appVersion, DynamoHelperAppResponseHandler responseHandler) {
		if (NetworkHelper.isOffline(context)) {
			if (responseHandler != null) {
				responseHandler.onFailure();
			}
		} else {
			new AppForVersionTask(appVersion, responseHandler).execute();
		}
	}



	///////////////////////////////////////////////////////////
	
	
	public interface DynamoHelperVersionResponseHandler {
		public void onSuccess(AWSAppVersion appVersion, boolean appEnabled, boolean masteryEnabled);
		public void onFailure();
	}

	/**
	 * Finds the row for this app name, the "android" OS and the installed versionName, records its
	 * flags in SharedPreferences, and registers a new row when none is found.
	 */
	private class GetVersionTask extends AsyncTask<Void, Void, AWSAppVersion> {

		private Context                                context;
		private DynamoHelperVersionResponseHandler responseHandler;

		public GetVersionTask(Context context, DynamoHelperVersionResponseHandler responseHandler) {
			this.context         = context;
			this.responseHandler = responseHandler;
		}

		@Override
		protected AWSAppVersion doInBackground(Void... params) {
		    // Stays null if the package lookup fails, and then no DynamoDB call is made and the
		    // handler gets onFailure.
		    String curAppVersion = null;
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				curAppVersion  = pinfo.versionName;
			} catch (Exception e) {
				Log.e(TAG, "getting app version failed", e);
			}
			
            AWSAppVersion returnVal;
			if (curAppVersion == null) {
				returnVal = null;
			} else {
				// All three filters are exact equality matches, and a scan reads the table and
				// applies them afterwards, so cost grows with table size, not with the number of
				// matches.
				Condition conditionAppName = new Condition().withComparisonOperator(ComparisonOperator.EQ.toString()).withAttributeValueList(new AttributeValue().withS(getAppName()));
				Condition conditionOS      = new Condition().withComparisonOperator(ComparisonOperator.EQ.toString()).withAttributeValueList(new AttributeValue().withS("android"));
				Condition conditionVersion = new Condition().withComparisonOperator(ComparisonOperator.EQ.toString()).withAttributeValueList(new AttributeValue().withS(curAppVersion));
				DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
				scanExpression.addFilterCondition("app_name", conditionAppName);
				scanExpression.addFilterCondition("version_os", conditionOS);
				scanExpression.addFilterCondition("version_version", conditionVersion);

				try {
                    DynamoDBMapper mapper = new DynamoDBMapper(aws.ddb());
                    AWSAppVersion foundAppVersion = null;

                    // query dynamo for this version (and its info)
                    // will return a list of application versions (hopefully length = 1)
                    PaginatedScanList<AWSAppVersion> result = mapper.scan(AWSAppVersion.class, scanExpression);
                    // The first row whose version matches without regard to case wins; the rest of
                    // the scan result is not read.
                    for (AWSAppVersion appVersion : result) {
                        // there should only be ONE! but we might as well check them all for now...
                        if (appVersion.getVersion().equalsIgnoreCase(curAppVersion)) {
                            foundAppVersion = appVersion;
                            break;
                        }
                    }

                    if (foundAppVersion != null) {
                        Log.d(TAG, "Yes, have app version, with status = " + foundAppVersion.getStatus());
                        // Status codes map to two flags: "1" enables the app only, "2" mastery
                        // only, "3" both, and any other value disables both. For example status
                        // "2" gives appEnabled false and masteryEnabled true. A null status throws
                        // here, is caught below, and ends in onFailure.
                        boolean appEnabled = foundAppVersion.getStatus().equalsIgnoreCase("1") || foundAppVersion.getStatus().equalsIgnoreCase("3");
                        boolean masteryEnabled = foundAppVersion.getStatus().equalsIgnoreCase("2") || foundAppVersion.getStatus().equalsIgnoreCase("3");

                        // save these preferences so they're available elsewhere
                        SharedPreferences     settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor   = settings.edit();
                        editor.putBoolean("site_enabled", appEnabled);
                        editor.putBoolean("mastery_enabled", masteryEnabled);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so readers elsewhere see the new flags immediately.
                        editor.apply();

                        returnVal = foundAppVersion;
                    } else {
                        Log.d(TAG, "No, NO APP VERSION!!!!");

                        // no version entry yet: enable everything and register this version with status "3"
                        SharedPreferences     settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor   = settings.edit();
                        editor.putBoolean("site_enabled", true);
                        editor.putBoolean("mastery_enabled", true);
                        editor.apply();

                        AWSAppVersion newAppVersion = new AWSAppVersion();
                        // For a ccss build at version "2.1" this gives id "ccss.2.1.android" and
                        // app group "ccss-android", the group key getAppForVersion later loads by.
                        newAppVersion.setId(getAppName()+"."+curAppVersion+".android");
                        newAppVersion.setAppName(getAppName());
                        newAppVersion.setAppGroupName(getAppName() + "-android");
                        newAppVersion.setVersion(curAppVersion);
                        newAppVersion.setStatus("3");
                        newAppVersion.setOs("android");
                        newAppVersion.setCreated(getCurDateString());
                        // If this save throws, the method returns null and the handler gets
                        // onFailure, but both flags written just above stay true.
                        mapper.save(newAppVersion);

                        returnVal = newAppVersion;
                    }

                } catch (Exception e) {
					// Covers failures from the scan, from reading a row and from the save alike;
					// all of them give onFailure.
					Log.e(TAG, "failed to save app version", e);
                    returnVal = null;
				}

			}

			return returnVal;
		}

		@Override
		protected void onPostExecute(AWSAppVersion appVersion) {
			if (responseHandler != null) {
				if (appVersion == null) {
					responseHandler.onFailure();
				} else {

                    // Recomputed from the returned row with the same mapping used when saving the
                    // prefs; a newly created row has status "3", so both flags arrive as true,
                    // matching what was stored.
                    final boolean appEnabled     = appVersion.getStatus().equalsIgnoreCase("1") || appVersion.getStatus().equalsIgnoreCase("3");
                    final boolean masteryEnabled = appVersion.getStatus().equalsIgnoreCase("2") || appVersion.getStatus().equalsIgnoreCase("3");
					responseHandler.onSuccess(appVersion, appEnabled, masteryEnabled);
				}
			}
		}
	}

	public void getVersion(Context context, DynamoHelperVersionResponseHandler responseHandler) {
		if (NetworkHelper.isOffline(context)) {
			if (responseHandler != null) {
				responseHandler.onFailure();
			}
		} else {
			new GetVersionTask(context, responseHandler).execute();
		}
	}
	
	
	
	

	///////////////////////////////////////
	
	public interface DynamoHelperContentVersionResponseHandler {
		public void onSuccess(String version, String url);
		public void onFailure();
	}

	/**
	 * Scans for content rows with this build's app name; the result is null when nothing matches
	 * or the scan throws.
	 */
	private class ContentVersionTask extends AsyncTask<Void, Void, AWSAppContent> {

		private DynamoHelperContentVersionResponseHandler responseHandler;

		public ContentVersionTask(DynamoHelperContentVersionResponseHandler responseHandler) {
			Log.d(TAG, "ContentVersionTask constructed");
			this.responseHandler = responseHandler;
		}

		@Override
		protected AWSAppContent doInBackground(Void... params) {
			Log.d(TAG, "ContentVersionTask.doInBackground A");

			Condition conditionAppName = new Condition().withComparisonOperator(ComparisonOperator.EQ.toString()).withAttributeValueList(new AttributeValue().withS(getAppName()));
			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
			scanExpression.addFilterCondition("app_name", conditionAppName);

			AWSAppContent appContent = null;
			Log.d(TAG, "ContentVersionTask.doInBackground B: "+getAppName());
			
			try {
				DynamoDBMapper mapper = new DynamoDBMapper(aws.ddb());
				PaginatedScanList<AWSAppContent> result  = mapper.scan(AWSAppContent.class, scanExpression);				
				Log.d(TAG, "ContentVersionTask.doInBackground B.1: "+result.size());
				
				for (AWSAppContent curContent : result) {
					Log.d(TAG, "ContentVersionTask.doInBackground B.2: "+curContent);

					// there should only be ONE! the last one found is used
					appContent = curContent;
				}

				Log.d(TAG, "ContentVersionTask.doInBackground C: "+appContent);
				
			} catch (Exception e) {
				Log.e(TAG, "exception with getting app content results", e);
			}
			
			return appContent;
		}

		@Override
		protected void onPostExecute(AWSAppContent appContent) {

			Log.d(TAG, "ContentVersionTask.onPostExecute: "+responseHandler+", appContent = "+appContent);

			if (responseHandler != null) {
				if (appContent != null) {
					// Version and URL are passed on as stored in the row, so either may be null
					// even on success.
					responseHandler.onSuccess(appContent.getVersion(), appContent.getUrl());
				} else {
					responseHandler.onFailure();
				}
			}
		}
	}


	public void getLatestContentVersion(Context context, DynamoHelperContentVersionResponseHandler responseHandler) {

		Log.d(TAG, "getLatestContentVersion START");
		if (NetworkHelper.isOffline(context)) {
			if (responseHandler != null) {
				responseHandler.onFailure();
			}
		} else {
			Log.d(TAG, "getLatestContentVersion START TASK");
			new ContentVersionTask(responseHandler).execute();
		}
	}
	
	


	///////////////////////////////////////	

	public interface DynamoHelperRecommendedItemsResponseHandler {
		public void onSuccess(ArrayList<AWSRecommendedItem> recommendedItems);
		public void onFailure();
	}

	/**
	 * Returns the recommended items whose date window contains the current time and whose
	 * comma-separated app groups share at least one group with the app.
	 */
	private class RecommendedItemsTask extends AsyncTask<Void, Void, ArrayList<AWSRecommendedItem>> {

		private AWSApp                                      app;
		private DynamoHelperRecommendedItemsResponseHandler responseHandler;

		public RecommendedItemsTask(AWSApp app, DynamoHelperRecommendedItemsResponseHandler responseHandler) {
			this.app             = app;
			this.responseHandler = responseHandler;
		}
		
		@Override
		protected ArrayList<AWSRecommendedItem> doInBackground(Void... arg0) {
			// Both bounds compare the current time as a string against the stored strings, so an
			// item passes when its start is at or before now and its end at or after now; this
			// relies on the stored dates using the same format as getCurDateString.
			Condition conditionStartDate = new Condition().withComparisonOperator(ComparisonOperator.LE.toString()).withAttributeValueList(new AttributeValue().withS(getCurDateString()));
			Condition conditionEndDate   = new Condition().withComparisonOperator(ComparisonOperator.GE.toString()).withAttributeValueList(new AttributeValue().withS(getCurDateString()));
			DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
			scanExpression.addFilterCondition("item_start_date", conditionStartDate);
			scanExpression.addFilterCondition("item_end_date",   conditionEndDate);

			ArrayList<AWSRecommendedItem> appItems = new ArrayList<AWSRecommendedItem>();
			DynamoDBMapper mapper = new DynamoDBMapper(aws.ddb());
			PaginatedScanList<AWSRecommendedItem> result;
			try {
				result = mapper.scan(AWSRecommendedItem.class, scanExpression);
			} catch (Exception e) {
				Log.e(TAG, "failed to scan the recommended items", e);
				return null;
			}

			for (AWSRecommendedItem curItem : result) {

				// Items without app groups, and every item when the app has no groups, are left
				// out rather than treated as matching everything.
				if (curItem.getAppGroups() != null && app.getGroups() != null) {

					// Matching is exact and case-sensitive after trimming. For item groups "k5,
					// math" and app groups "math,science", the item list becomes [k5, math], and
					// the app group "math" matches, so the item is added once.
					String[] curItemGroups  = curItem.getAppGroups().split(",");
					String[] curAppGroups   = app.getGroups().split(",");
					ArrayList<String> curItemGroupsArray = new ArrayList<String>();

					for (String curItemGroup : curItemGroups) {
						String trimmedItemGroup = curItemGroup.trim();
						curItemGroupsArray.add(trimmedItemGroup);
					}
					
					for (String curAppGroup : curAppGroups) {
						String trimmedAppGroup = curAppGroup.trim();

						// check to see if this curItem is applicable to the curAppGroup
						if (curItemGroupsArray.contains(trimmedAppGroup)) {
	
							// check to make sure the curItem is valid (i.e., NOT NULL for the critical fields), if YES, then add it!
							// otherwise, just skip it for now and continue on...
							if (curItem.getStartDate() != null && curItem.getEndDate() != null && curItem.getId() != null) {
								appItems.add(curItem);
							}
							// once is enough when the item shares several groups with the app
							break;
						}
					}
				}
			}
			
			// Null only when the scan failed (onFailure); otherwise onSuccess, possibly with an
			// empty list.
			return appItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<AWSRecommendedItem> items) {
			if (responseHandler != null) {
				if (items != null) {
					responseHandler.onSuccess(items);
				} else {
					responseHandler.onFailure();
				}
			}
		}
	}
	
	/**
	 * The app is used only in the background filter, after the scan, to read its groups.
	 */
	public void getActiveRecommendedItemsForApp(Context context, AWSApp app, DynamoHelperRecommendedItemsResponseHandler responseHandler) {
		if (NetworkHelper.isOffline(context)) {
			if (responseHandler != null) {
				responseHandler.onFailure();
			}
		} else {
			new RecommendedItemsTask(app, responseHandler).execute();
		}	
	}
	
	
	

	///////////////////////////////////////
	
	private String getAppName() {
		// Set by the build type; this name goes into every app_name filter and into the id and
		// group name of any new version row.
		String appName = "ccss";
		if (BuildHelper.buildingForNgss()) {
			appName = "ngss";
		}
		return appName;
	}
	
	private String getCurDateString() {
		// A 24-hour clock, so the strings order as the times do.
		String curDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		return curDateString;
	}
	
}
