/*
 * Realm-persisted record of one recommended item: its id, title, link, the date window it belongs
 * to, a viewed flag and the colours for its learn-more button. Because it extends RealmObject,
 * Realm stores the fields and reads go through the plain getters and setters. No logic lives here.
 */
package com.zalratia.StandardsApp.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * A recommended item from the cloud, kept in Realm (table set up in Migration) so the app knows
 * which ones were viewed.
 */
public class RecommendedItem extends RealmObject {

    private String id;
    private String title;
    private String url;
    /**
     * Nothing in this class checks startDate against endDate or against the current time.
     */
    private Date startDate;
    private Date endDate;
    /**
     * A newly constructed object starts at false, the Java default for boolean.
     */
    private boolean viewed;
    /**
     * The colours are kept as strings, not parsed or checked here, so a malformed value reaches
     * whoever reads it unchanged.
     */
    private String learnMoreButtonColor;
    private String learnMoreTextColor;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isViewed() {
        return this.viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public String getLearnMoreButtonColor() {
        return this.learnMoreButtonColor;
    }

    public void setLearnMoreButtonColor(String learnMoreButtonColor) {
        this.learnMoreButtonColor = learnMoreButtonColor;
    }

    public String getLearnMoreTextColor() {
        return this.learnMoreTextColor;
    }

    public void setLearnMoreTextColor(String learnMoreTextColor) {
        this.learnMoreTextColor = learnMoreTextColor;
    }
}
