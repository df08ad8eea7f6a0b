/*
 * Maps one row of the DynamoDB apps table to a bean. The implicit no-argument constructor and the
 * getter and setter pairs let the mapper build and fill it.
 */
package com.zalratia.StandardsApp.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One app row, keyed by the app group name that a version row points to (e.g. "ccss-android").
 * groups is a comma-separated list matched against a recommended item's app groups.
 */
@DynamoDBTable(tableName = "apps")
public class AWSApp {

    /**
     * The hash key, equal to AWSAppVersion.getAppGroupName for the versions that belong to this
     * app.
     */
    private String appGroupName;
    /**
     * Kept as one raw string; nothing here splits it.
     */
    private String groups;

    @DynamoDBHashKey(attributeName = "app_group_name")
    public String getAppGroupName() {
        return this.appGroupName;
    }

    public void setAppGroupName(String appGroupName) {
        this.appGroupName = appGroupName;
    }

    @DynamoDBAttribute(attributeName = "app_groups")
    public String getGroups() {
        return this.groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }
}
