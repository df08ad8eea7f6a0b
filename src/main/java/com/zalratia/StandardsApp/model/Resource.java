/*
 * Resource entry with an optional link, uuid and list of ResourceItem children, whose icon depends
 * on the build flavour and on whether a link is present. Both icon paths check the given item's
 * link first, then the resource's own link, then fall back.
 */
package com.zalratia.StandardsApp.model;

import com.zalratia.StandardsApp.R;
import com.zalratia.StandardsApp.helper.AndroidResourceHelper;
import com.zalratia.StandardsApp.helper.BuildHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class Resource extends TitleIconItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String link;
	private String uuid;
	private List<ResourceItem> resources;

	@Override
	public int getIconResource() {
		return getIconResource(null);
	}

	/**
	 * Outside NGSS builds, any non-empty link gives the table icon; otherwise the lower-cased name
	 * picks a subject icon by substring in a fixed order, so a name such as Math History gets the
	 * math icon and an unmatched name returns 0.
	 */
	public int getIconResource(ResourceItem item) {
		if (BuildHelper.buildingForNgss()) {
			return getIconResourceNgss(item);
		} else {
			int iconRes = 0;
			if (item != null && item.getLink() != null && item.getLink().length() > 0) {
				iconRes = R.drawable.icon_table;
			} else if (getLink() != null && getLink().length() > 0) {
				iconRes = R.drawable.icon_table;
			} else {
				if (getName().toLowerCase(Locale.ENGLISH).contains("math")) {
					iconRes = R.drawable.icon_math;
				} else if (getName().toLowerCase(Locale.ENGLISH).contains("language") ||
						getName().toLowerCase(Locale.ENGLISH).contains("literacy")) {
					iconRes = R.drawable.icon_language;
				} else if (getName().toLowerCase(Locale.ENGLISH).contains("history")) {
					iconRes = R.drawable.icon_history;
				} else if (getName().toLowerCase(Locale.ENGLISH).contains("science")) {
					iconRes = R.drawable.icon_science;
				}
			}
			return iconRes;
		}
	}

	/**
	 * A link with a non-empty uuid shows the table icon, a link without one shows the link sample
	 * icon looked up by name, and no link at all shows the resources icon.
	 */
	private int getIconResourceNgss(ResourceItem item) {
		int iconRes = R.drawable.icon_table;
		if (item != null && item.getLink() != null && item.getLink().length() > 0) {
			if (item.getUuid() != null && item.getUuid().length() > 0) {
				iconRes = R.drawable.icon_table;
			} else {
				iconRes = AndroidResourceHelper.getInstance().getResourceId("drawable/icon_linksample");
			}
		} else if (getLink() != null && getLink().length() > 0) {
			if (getUuid() != null && getUuid().length() > 0) {
				iconRes = R.drawable.icon_table;
			} else {
				iconRes = AndroidResourceHelper.getInstance().getResourceId("drawable/icon_linksample");
			}
		} else {
			iconRes = R.drawable.icon_resources;
		}
		return iconRes;
	}

	public String getLink() {
		return this.link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<ResourceItem> getItems() {
		return resources;
	}
}
