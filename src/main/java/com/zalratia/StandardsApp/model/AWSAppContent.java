/*
 * Maps one row of the app_contents table to a bean the mapper fills through the annotated getters
 * and their setters.
 */
package com.zalratia.StandardsApp.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A published content bundle for an app (rows carry app_name, which the scan filters on): its
 * version and the url of the zip to download.
 */
@DynamoDBTable(tableName = "app_contents")
public class AWSAppContent {

    /**
     * The hash key; version and url are plain attributes.
     */
    private String id;
    /**
     * Kept as a string, so any ordering between versions is up to the caller.
     */
    private String version;
    /**
     * app_name is not mapped here, so a loaded object cannot tell which app it came from.
     */
    private String url;

    @DynamoDBHashKey(attributeName = "content_id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @DynamoDBAttribute(attributeName = "content_version")
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @DynamoDBAttribute(attributeName = "content_url")
    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
