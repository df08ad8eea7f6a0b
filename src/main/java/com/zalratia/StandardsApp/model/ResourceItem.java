/*
 * Serializable node of a resource tree. Each item carries a link and a uuid and may hold children
 * of the same type, so a tree of any depth can be walked through getItems.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceItem extends DetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String link;
    private String uuid;
    private List<ResourceItem> items;

    public String getLink() {
        return this.link;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * A leaf has no items in the data; it gets an empty list, so callers can test size() == 0.
     */
    public List<ResourceItem> getItems() {
        // The empty list is stored on the object, so later calls return the same list, and
        // anything added to it stays.
        if (this.items == null) {
            this.items = new ArrayList<ResourceItem>();
        }
        return this.items;
    }
}
