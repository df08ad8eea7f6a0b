/*
 * Standard made of grades, exposing all their objectives as one list and an icon chosen by
 * keywords in its name.
 */
package com.zalratia.StandardsApp.model;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Standard extends TitleIconItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<Grade> grades;

	public List<Grade> getGrades() {
		return grades;
	}
	
	/**
	 * Concatenates each grade's objectives in grade order into a new list; iterating throws if
	 * grades was never set, because this field is not lazily created the way Grade's objectives
	 * are.
	 */
	public List<Objective> getObjectives() {
		ArrayList<Objective> list = new ArrayList<Objective>();
		for (Grade grade : grades) {
			list.addAll(grade.getObjectives());
		}
		return list;
	}

	@Override
	public int getIconResource() {
		// History is the default icon whenever no keyword matches, in either build flavour.
		int iconRes = R.drawable.icon_history;
		AndroidResourceHelper res = AndroidResourceHelper.getInstance();
		// Keywords are tested on the lower-cased name in a fixed order and the first match wins;
		// NGSS builds look for arrangement and model keywords, others for subjects, so a name
		// containing both dci and topic gets the topic icon.
		if (BuildHelper.buildingForNgss()) {
			if (getName().toLowerCase(Locale.ENGLISH).contains("topic")) {
				iconRes = res.getResourceId("drawable/icon_topicarrange");
			} else if (getName().toLowerCase(Locale.ENGLISH).contains("dci")) {
				iconRes = res.getResourceId("drawable/icon_dciarrange");
			}else if (getName().toLowerCase(Locale.ENGLISH).contains("conceptual")) {
				iconRes = res.getResourceId("drawable/icon_cpmodel");
			} else if (getName().toLowerCase(Locale.ENGLISH).contains("domains")) {
				iconRes = res.getResourceId("drawable/icon_dmodel");
			}
		} else {
			if (getName().toLowerCase(Locale.ENGLISH).contains("math")) {
				iconRes = res.getResourceId("drawable/icon_math");
			} else if (getName().toLowerCase(Locale.ENGLISH).contains("language") ||
					getName().toLowerCase(Locale.ENGLISH).contains("literacy")) {
				iconRes = res.getResourceId("drawable/icon_language");
			} else if (getName().toLowerCase(Locale.ENGLISH).contains("history")) {
				iconRes = res.getResourceId("drawable/icon_history");
			} else if (getName().toLowerCase(Locale.ENGLISH).contains("science")) {
				iconRes = res.getResourceId("drawable/icon_science");
			} 
		}	
		return iconRes;	
	}
}
