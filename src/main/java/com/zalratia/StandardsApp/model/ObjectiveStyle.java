/*
 * Read-only holder of an objective id and its style; the class itself offers no way to set either
 * field.
 */
package com.zalratia.StandardsApp.model;

/**
 * Maps an objective id to a style; the style names the details page "details_<style>.html".
 */
public class ObjectiveStyle {

    private int id;
    private String style;

    public int getId() {
        return this.id;
    }

    public String getStyle() {
        return this.style;
    }
}
