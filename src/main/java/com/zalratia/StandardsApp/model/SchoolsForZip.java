/*
 * Fields are public, read and written directly; either list stays null if nothing fills it.
 */
package com.zalratia.StandardsApp.model;

import java.util.List;

/**
 * The schools-by-zip reply: schools in the zip code, and schools near it.
 */
public class SchoolsForZip {

    public List<School> schools;
    public List<School> nearby_schools;
}
