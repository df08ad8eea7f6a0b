/*
 * Maps a zero-based index to one of five fixed remote video addresses. Indexes 0 through 4 each
 * return an address. Any other index, including negatives, returns null.
 */
package com.zalratia.StandardsApp.helper;

public class MasteryVideoHelper {

    public static String getVideoURLForIndex(int index) {
        if (index == 0) {
            return "https://files.vendor.example/assets/videos/nutshell832x464.m4v";
        } else if (index == 1) {
            return "https://files.vendor.example/assets/videos/nutshell-part2832x464.m4v";
        } else if (index == 2) {
            return "https://files.vendor.example/assets/videos/CustomerStory832x464.m4v";
        } else if (index == 3) {
            return "https://files.vendor.example/assets/videos/District-ReportCard.mp4";
        } else if (index == 4) {
            return "https://files.vendor.example/assets/videos/plc-video832x464.m4v";
        }
        return null;
    }
}
