/*
 * Maps one row of the recommended_items table: what to show (title, url, button and text colors),
 * when to show it (start and end dates), and to which apps (app groups). AppFragmentActivity
 * receives a list of these for the current app and passes it to
 * RecommendedItemHelper.saveAWSRecommendedItems to be saved.
 */
package com.zalratia.StandardsApp.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A recommended item shown to the apps whose groups appear in appGroups (comma-separated).
 * Dates are strings in the "yyyy-MM-dd hh:mm:ss" format, so the scan can compare them as text.
 */
@DynamoDBTable(tableName = "recommended_items")
public class AWSRecommendedItem {

    /**
     * The hash key; every other field is a plain attribute prefixed item_.
     */
    private String id;
    private String title;
    private String url;
    /**
     * Comparing dates as text orders them correctly only when every date has the same fixed-width
     * layout.
     */
    private String startDate;
    private String endDate;
    /**
     * Matched against AWSApp.getGroups, which is also comma-separated text.
     */
    private String appGroups;
    /**
     * Both colors are stored as text exactly as in the table; nothing here parses them.
     */
    private String learnMoreButtonColor;
    private String learnMoreTextColor;

    @DynamoDBHashKey(attributeName = "item_id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @DynamoDBAttribute(attributeName = "item_title")
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @DynamoDBAttribute(attributeName = "item_url")
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @DynamoDBAttribute(attributeName = "item_start_date")
    public String getStartDate() {
        return this.startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @DynamoDBAttribute(attributeName = "item_end_date")
    public String getEndDate() {
        return this.endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @DynamoDBAttribute(attributeName = "item_app_groups")
    public String getAppGroups() {
        return this.appGroups;
    }

    public void setAppGroups(String appGroups) {
        this.appGroups = appGroups;
    }

    @DynamoDBAttribute(attributeName = "item_learn_more_button_color")
    public String getLearnMoreButtonColor() {
        return this.learnMoreButtonColor;
    }

    public void setLearnMoreButtonColor(String learnMoreButtonColor) {
        this.learnMoreButtonColor = learnMoreButtonColor;
    }

    @DynamoDBAttribute(attributeName = "item_learn_more_text_color")
    public String getLearnMoreTextColor() {
        return this.learnMoreTextColor;
    }

    public void setLearnMoreTextColor(String learnMoreTextColor) {
        this.learnMoreTextColor = learnMoreTextColor;
    }
}
