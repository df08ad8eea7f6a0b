/*
 * Serializable, so it can travel inside other serialized objects; DetailItem supplies the shared
 * fields, and this class adds a subject and a short description, both read-only.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;

/**
 * A related objective as listed in the related standards data: enough to link to it and show it.
 */
public class SimpleObjective extends DetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subject;
    private String short_description;

    public String getSubject() {
        return this.subject;
    }

    public String getShort_description() {
        return this.short_description;
    }
}
