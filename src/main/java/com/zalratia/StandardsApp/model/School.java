/*
 * Public-field school record, an id and a name, as one entry of the schools-by-zip reply.
 */
package com.zalratia.StandardsApp.model;

public class School {

    public int id;
    public String school_name;
}
