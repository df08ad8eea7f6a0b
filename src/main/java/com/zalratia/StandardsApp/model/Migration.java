/*
 * Realm schema migration that, for a starting version of 5 or below, creates the RecommendedItem
 * table with id as primary key, then passes every stored note to NoteHelper for import and reports
 * version 10. Versions above 5 pass through unchanged.
 */
package com.zalratia.StandardsApp.model;

import android.util.Log;

import com.zalratia.StandardsApp.helper.NoteHelper;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

public class Migration implements RealmMigration {
	
	private static final String TAG = "Migration";

	@Override
	public long execute(Realm realm, long version) {
		Log.d(TAG, "Realm Migration version: " + version);

		if (version <= 5) {
			Log.d(TAG, "setup rec item");
			Table classTable = realm.getTable(RecommendedItem.class);
			classTable.addColumn(ColumnType.STRING, "id");
			classTable.addColumn(ColumnType.STRING, "title");
			classTable.addColumn(ColumnType.STRING, "url");
			classTable.addColumn(ColumnType.DATE, "startDate");
			classTable.addColumn(ColumnType.DATE, "endDate");
			classTable.addColumn(ColumnType.BOOLEAN, "viewed");
			classTable.addColumn(ColumnType.STRING, "learnMoreButtonColor");
			classTable.addColumn(ColumnType.STRING, "learnMoreTextColor");
			classTable.setPrimaryKey("id");
			realm.refresh();
			
			// queue existing notes for import
			Table notes = realm.getTable(Note.class);
			// Note columns are found by name rather than by position; a name that is not present
			// gives -1 from getIndexForProperty.
			long idIndex = getIndexForProperty(notes, "id");
			long detailItemNameIndex = getIndexForProperty(notes, "detailItemName");
			long bodyIndex = getIndexForProperty(notes, "body");
			long createdIndex = getIndexForProperty(notes, "created");
			for (int i = 0; i < notes.size(); i++) {
				Log.d(TAG, "THIS IS NOTE: " + notes.getString(idIndex, i) + " : " + notes.getString(detailItemNameIndex, i)+ " : " + notes.getString(bodyIndex, i)+ " : " + notes.getDate(createdIndex, i));
				NoteHelper.addNoteToImport(
						notes.getString(idIndex, i),
						notes.getString(detailItemNameIndex, i),
						notes.getString(bodyIndex, i),
						notes.getDate(createdIndex, i)
						);					
			}
			
			// Returning 10 reports the schema as now at version 10; a starting version of 6 or
			// more skips this block and is returned unchanged.
			version = 10;
		}
		
		Log.d(TAG, "version: " + version);
		
		return version;
	}

	/**
	 * Linear scan of column names that returns the first exact, case-sensitive match, or -1 if
	 * none matches.
	 */
	private long getIndexForProperty(Table table, String name) {
		for (int i = 0; i < table.getColumnCount(); i++ ) {
			if (table.getColumnName(i).equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
