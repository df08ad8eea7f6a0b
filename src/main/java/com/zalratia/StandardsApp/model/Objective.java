/*
 * One objective as read from the content data, with its identifiers, link and grouping, plus the
 * NGSS-only fields and lists of related objectives. Most fields have only getters, so they are
 * filled by whatever builds the object from the data; only standardName can be set afterwards.
 */
package com.zalratia.StandardsApp.model;

import java.io.Serializable;
import java.util.List;

public class Objective extends DetailItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String original_name;
    private String short_description;
    private String group;
    private String link;
    private String uuid;

    /**
     * Set by the app (search tags each objective with its standard), not part of the data.
     */
    private String standardName;
    /**
     * Has no setter, unlike standardName, so only the code that builds the object fills it.
     */
    private String gradeName;

    // NGSS content
    private String clarification;
    private String assessment_boundary;
    private String blue;
    private String orange;
    private String green;
    /**
     * These lists hold SimpleObjective entries. For an Objective to travel through an intent
     * extra, the lists and their entries must also be serializable.
     */
    private List<SimpleObjective> in_grade;
    private List<SimpleObjective> across_grade;
    private List<SimpleObjective> ccss;

    public String getOriginal_name() {
        return this.original_name;
    }

    public String getShort_description() {
        return this.short_description;
    }

    public String getGroup() {
        return this.group;
    }

    public String getLink() {
        return this.link;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getStandardName() {
        return this.standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getGradeName() {
        return this.gradeName;
    }

    public String getClarification() {
        return this.clarification;
    }

    public String getAssessment_boundary() {
        return this.assessment_boundary;
    }

    public String getBlue() {
        return this.blue;
    }

    public String getOrange() {
        return this.orange;
    }

    public String getGreen() {
        return this.green;
    }

    public List<SimpleObjective> getIn_grade() {
        return this.in_grade;
    }

    public List<SimpleObjective> getAcross_grade() {
        return this.across_grade;
    }

    public List<SimpleObjective> getCcss() {
        return this.ccss;
    }
}
