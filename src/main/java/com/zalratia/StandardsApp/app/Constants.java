package com.zalratia.StandardsApp.app;

/**
 * Build constants. This is the common core build, so there is no NGSS_VERSION field;
 * BuildHelper.buildingForNgss() looks it up by reflection and reads its absence as false.
 */
public class Constants {
}
