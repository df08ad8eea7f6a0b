/*
 * Base for named list items that carry an icon resource id, where -1 means no icon has been set.
 */
package com.zalratia.StandardsApp.model;

import com.zalratia.StandardsApp.R;

import java.io.Serializable;

public class TitleIconItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String name;
	private int iconResource = -1;
	
	public TitleIconItem() {
		this.name = "";
		setIconResource(-1);
	}
	
	public TitleIconItem(String name, int iconResource) {
		this.name = name;
		setIconResource(iconResource);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}	
	
	public int getIconResource() {
		// Items left unset, as the no-argument constructor leaves them, show the home icon instead
		// of returning -1.
		return iconResource == -1 ? R.drawable.icon_home : iconResource;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}
}
