/*
 * Abstract base that holds the id, description and group number shared by every item a detail page
 * shows, read-only through getters.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;

/**
 * Base of everything the detail screen shows (objectives, related objectives, resource items).
 * The name comes from TitleIconItem; id picks the details page style, group_num the border color.
 */
public abstract class DetailItem extends TitleIconItem implements Serializable {

    /**
     * Serializable lets DetailContentActivity receive these items through intent extras.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There are no setters, so these values arrive already set when the object is built.
     */
    private int id;
    private String description;
    private int group_num;

    public int getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public int getGroup_num() {
        return this.group_num;
    }
}
