/*
 * Maps one row of the app_versions table: the record that says whether a build may use the site
 * and mastery features, and which app group it belongs to. The mapper reads and writes it through
 * the annotated getters and their matching setters.
 */
package com.zalratia.StandardsApp.model;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * One released version of an app on one OS, e.g. id "ccss.1.2.android". status "1" enables the
 * site, "2" mastery, "3" both; anything else disables both.
 */
@DynamoDBTable(tableName = "app_versions")
public class AWSAppVersion {

    /**
     * The only key, so finding a row by any other field needs a scan or query instead of a direct
     * load.
     */
    private String id;
    private String appName;
    /**
     * Points to AWSApp's hash key; AppFragmentActivity passes this whole object to
     * getAppForVersion to find that row.
     */
    private String appGroupName;
    private String version;
    /**
     * Kept as text and compared as a code, so example "2" turns the site off and mastery on.
     */
    private String status;
    private String os;
    private String created;

    @DynamoDBHashKey(attributeName = "version_id")
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @DynamoDBAttribute(attributeName = "app_name")
    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @DynamoDBAttribute(attributeName = "app_group_name")
    public String getAppGroupName() {
        return this.appGroupName;
    }

    public void setAppGroupName(String appGroupName) {
        this.appGroupName = appGroupName;
    }

    /**
     * The field version maps to the attribute version_version.
     */
    @DynamoDBAttribute(attributeName = "version_version")
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @DynamoDBAttribute(attributeName = "version_status")
    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @DynamoDBAttribute(attributeName = "version_os")
    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Stored as text, not a date; nothing here parses it.
     */
    @DynamoDBAttribute(attributeName = "version_created")
    public String getCreated() {
        return this.created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
