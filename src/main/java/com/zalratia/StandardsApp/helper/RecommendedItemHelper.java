/*
 * Keeps the local Realm store of RecommendedItem objects in step with a list of AWSRecommendedItem
 * records and picks which stored item to show. saveAWSRecommendedItems deletes stored items whose
 * ids are absent from the incoming list. It then copies each incoming record into a matching or
 * new object through populateWithAWSRecommendedItem while keeping that item's viewed flag.
 * deleteExpiredRecommendedItems removes items whose end date has passed, getRecentUnviewedItem
 * picks an unviewed, unexpired item, and updateViewedItems marks every item viewed. The first two
 * open and close their own Realm, while the last two work on a Realm that the caller supplies and
 * must close.
 */
package com.zalratia.StandardsApp.helper;

import android.content.Context;
import android.util.Log;

import com.zalratia.StandardsApp.model.AWSRecommendedItem;
import com.zalratia.StandardsApp.model.RecommendedItem;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecommendedItemHelper {
    private static final String TAG = "RecommendedItemHelper";
    private static final boolean DEBUG = false;

    public RecommendedItemHelper() {

    }

    /**
     * Ids are matched ignoring case, so "A1" and "a1" count as the same item. Deletions and
     * updates share one transaction that is committed at the end; any exception is logged, and the
     * Realm is closed in finally either way.
     */
    public void saveAWSRecommendedItems(Context context, ArrayList<AWSRecommendedItem> awsItems) {
        Realm realm = null;
        try {
            realm = Realm.getInstance(context);

            RealmQuery<RecommendedItem> query = realm.where(RecommendedItem.class);
            RealmResults<RecommendedItem> existingItems = query.findAll();
            // Stale items are collected first and removed in a second pass, so nothing is removed
            // while existingItems is being iterated.
            ArrayList<RecommendedItem> itemsToDelete = new ArrayList<>();

            Log.d(TAG, "saveAWSRecommendedItems: num items: " + existingItems.size());
            realm.beginTransaction();

            // clear out any items that no longer exist
            for (RecommendedItem existingItem : existingItems) {
                boolean awsItemExistsLocally = false;
                for (AWSRecommendedItem awsItem : awsItems) {
                    if (existingItem.getId().equalsIgnoreCase(awsItem.getId())) {
                        awsItemExistsLocally = true;
                    }
                }

                if (!awsItemExistsLocally) {
                    Log.d(TAG, "^ saveAWSRecommendedItems: deleting this item: " + existingItem.getId());
                    itemsToDelete.add(existingItem);
                }
            }
            // now actually delete them
            for (RecommendedItem item : itemsToDelete) {
                item.removeFromRealm();
            }

            // With an empty incoming list every stored item was queued for deletion above, so the
            // store ends up empty.
            if (awsItems.size() > 0) {
                Log.d(TAG, "saveAWSRecommendedItems: num aws items: " + awsItems.size());
                for (AWSRecommendedItem awsItem : awsItems) {
                    boolean itemExists = false;
                    boolean viewed = false;
                    RecommendedItem recItem = null;

                    for (RecommendedItem existingItem : existingItems) {
                        if (existingItem.getId().equalsIgnoreCase(awsItem.getId())) {
                            itemExists = true;
                            viewed = existingItem.isViewed();
                            recItem = existingItem;
                            Log.d(TAG, "saveAWSRecommendedItems: this item exists: " + existingItem.getId() + ", viewed = " + viewed + ", end: " + existingItem.getEndDate());

                            break;
                        }
                    }

                    if (!itemExists) {
                        recItem = realm.createObject(RecommendedItem.class);
                    }
                    populateWithAWSRecommendedItem(recItem, awsItem);
                    // populateWithAWSRecommendedItem always resets viewed to false, so the flag
                    // read from the existing item is written back here; new items keep false.
                    recItem.setViewed(viewed);
                }
            }

            realm.commitTransaction();

            realm.where(RecommendedItem.class);
            RealmResults<RecommendedItem> finalItems = query.findAll();

            Log.d(TAG, "saveAWSRecommendedItems: num rec items (saved locally): " + finalItems.size());
        } catch (Exception e) {
            Log.e(TAG, "saveAWSRecommendedItems: saveAWSRecommended Items exception", e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Must run inside a Realm write transaction when recItem is managed, as
     * saveAWSRecommendedItems does. Dates use the pattern yyyy-MM-dd HH:mm:ss in the default time
     * zone, e.g. "2020-03-01 08:30:00". A null or mismatched date string throws, and the catch
     * only logs it: id, title and url are already set by then, while the later fields keep their
     * old values.
     */
    public void populateWithAWSRecommendedItem(RecommendedItem recItem, AWSRecommendedItem awsItem) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            recItem.setId(awsItem.getId());
            recItem.setTitle(awsItem.getTitle());
            recItem.setUrl(awsItem.getUrl());
            recItem.setStartDate(formatter.parse(awsItem.getStartDate()));
            recItem.setEndDate(formatter.parse(awsItem.getEndDate()));
            recItem.setViewed(false);

            // A missing colour is stored as an empty string, never null.
            if (awsItem.getLearnMoreButtonColor() == null) {
                recItem.setLearnMoreButtonColor("");
            } else {
                recItem.setLearnMoreButtonColor(awsItem.getLearnMoreButtonColor());
            }

            if (awsItem.getLearnMoreTextColor() == null) {
                recItem.setLearnMoreTextColor("");
            } else {
                recItem.setLearnMoreTextColor(awsItem.getLearnMoreTextColor());
            }
        } catch (Exception e) {
            Log.e(TAG, "rec item failure: ", e);
        }
    }

    /**
     * Deletes items whose end date has passed, opening a transaction only when at least one was
     * found.
     */
    public void deleteExpiredRecommendedItems(Context context) {
        Log.d(TAG, "deleteExpiredRecItems");
        Realm realm = null;

        try {
            realm = Realm.getInstance(context);

            RealmQuery<RecommendedItem> query = realm.where(RecommendedItem.class);
            RealmResults<RecommendedItem> items = query.findAll();
            ArrayList<RecommendedItem> toBeDeleted = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                RecommendedItem item = items.get(i);
                // after is strict, so an item ending exactly now is kept.
                if (new Date().after(item.getEndDate())) {
                    Log.d(TAG, "this item is expired: " + item);
                    toBeDeleted.add(item);
                }
            }

            if (toBeDeleted.size() > 0) {
                realm.beginTransaction();
                Log.d(TAG, "deleting num items: " + toBeDeleted.size());
                for (RecommendedItem item : toBeDeleted) {
                    item.removeFromRealm();
                }
                realm.commitTransaction();
            }

        } catch (Exception e) {
            Log.e(TAG, "deleteExpiredRecItems exception", e);
        } finally {
            Log.d(TAG, "deleteExpiredRecItems END_1");
            if (realm != null) {
                realm.close();
            }
        }

        Log.d(TAG, "deleteExpiredRecItems END_2");
    }

    /**
     * Reads from the caller's Realm and leaves it open, so the returned object stays usable for as
     * long as the caller keeps that Realm open.
     */
    public RecommendedItem getRecentUnviewedItem(Context context, Realm realm) {
        // find an item that is not viewed and not expired yet
        RealmQuery<RecommendedItem> query = realm.where(RecommendedItem.class);
        query.equalTo("viewed", false);
        RealmResults<RecommendedItem> unviewedItems = query.findAll();

        RecommendedItem itemToPresent = null;

        for (int i = 0; i < unviewedItems.size(); i++) {
            RecommendedItem item = unviewedItems.get(i);

            // Current means now is before or equal to the end date; start dates are not checked.
            // The loop keeps overwriting itemToPresent, so the last qualifying item in result
            // order wins, or null is returned when none qualifies.
            if (new Date().before(item.getEndDate()) || new Date().equals(item.getEndDate())) {
                itemToPresent = item;
            }
        }

        Log.d(TAG, "getRecentUnviewedItem, item = " + itemToPresent);

        if (itemToPresent != null) {
            Log.d(TAG, "^ viewed = " + itemToPresent.isViewed());
        }

        return itemToPresent;
    }

    /**
     * Marks every stored item viewed, not just the unviewed ones, in one transaction on the
     * caller's Realm, which stays open; exceptions are only logged.
     */
    public void updateViewedItems(Context context, Realm realm) {
        Log.d(TAG, "updateViewedItems");

        try {
            RealmQuery<RecommendedItem> query = realm.where(RecommendedItem.class);
            RealmResults<RecommendedItem> items = query.findAll();

            realm.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setViewed(true);
                Log.d(TAG, "just set this rec item to viewed!");
            }
            realm.commitTransaction();
        } catch (Exception e) {
            Log.e(TAG, "updateViewedItems exception", e);
        }

        Log.d(TAG, "updateViewedItems_2");
    }
}
