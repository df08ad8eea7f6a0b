/*
 * Stores a grade's objectives and turns them into a flat list in which a named Group header starts
 * each run of objectives.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Grade extends TitleIconItem implements Serializable {
	
	private static final long serialVersionUID = 2L;
	
	protected List<Objective> objectives = null;
	
	public ArrayList<Object> getGroupsAndObjectives() {
		ArrayList<Object> theList = new ArrayList<Object>();
		int currentGroup = -1;
		Group group;
		for (Objective obj : getObjectives()) {
			// Headers mark changes of group number between neighbours, so the same number
			// reappearing later gets a second header; unnamed groups add none.
			if (obj.getGroup_num() != currentGroup) {
				currentGroup = obj.getGroup_num();
				group = new Group();
				group.setName(obj.getGroup());
				group.setNum(currentGroup);
				if (group.getName() != null && group.getName().length() > 0)
					theList.add(group);
			}
			theList.add(obj);
		}
		return theList;
	}
	
	public List<Objective> getObjectives() {
		if (this.objectives == null) {
			this.objectives = new ArrayList<Objective>();
		}
		return this.objectives;
	}
}
