/*
 * A note kept in Realm, holding an id, the name of the detail item it belongs to, the note text
 * and the time it was made.
 */
package com.zalratia.StandardsApp.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A note the user keeps on a detail item, stored in Realm and matched to the item by its name.
 */
public class Note extends RealmObject {

    private String id;
    /**
     * Because matching is by name, items that share a name also share notes, and renaming an item
     * leaves its notes behind.
     */
    private String detailItemName;
    private String body;
    /**
     * A java.util.Date, which Realm stores as a date field.
     */
    private Date created;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetailItemName() {
        return this.detailItemName;
    }

    public void setDetailItemName(String detailItemName) {
        this.detailItemName = detailItemName;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Date getCreated() {
        return this.created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
