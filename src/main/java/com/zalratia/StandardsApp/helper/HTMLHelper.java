package com.zalratia.StandardsApp.helper;

import com.zalratia.StandardsApp.model.Objective;
import com.zalratia.StandardsApp.model.SimpleObjective;

public class HTMLHelper {
    /**
     * Field text is concatenated as raw HTML. When both clarification and assessment boundary are
     * null or empty, the result is "". Otherwise the sections are closed by spacing and a grey
     * one-pixel rule.
     */
    public static String getClarificationAndAssessmentsHTML(Objective objective, boolean smallDisplay) {
        String related = "";

        boolean hasClarification = false;
        boolean hasAssessment = false;

        // This leading spacer comes before either section. The wide layout adds an extra line
        // break.
        related += "<p></p>";
        if (!smallDisplay) related += "<br />";
        if (objective.getClarification() != null && objective.getClarification().length() > 0) {
            hasClarification = true;
            if (smallDisplay) {
                related += "<div style=\"padding-bottom: 6px; padding-top: 6px;\"><b>Clarification Statement</b></div>";
                related += "<div>" + objective.getClarification() + "</div>";
            } else {
                related += "<div style=\"float: left; width: 30%;\"><b>Clarification Statement</b></div>";
                related += "<div style=\"float: right; width: 70%\">" + objective.getClarification() + "</div>";
                // Clearing both floats makes later content start below the taller of the two
                // columns instead of wrapping beside them.
                related += "<div style=\"clear: both;\"></div>";
            }
        }
        if (objective.getAssessment_boundary() != null && objective.getAssessment_boundary().length() > 0) {
            hasAssessment = true;
            // The separating paragraph is added only when a clarification section comes before
            // this one.
            if (hasClarification)
                related += "<p></p>";
            if (smallDisplay) {
                related += "<div style=\"padding-bottom: 6px;\"><b>Assessment Boundary</b></div>";
                related += "<div>" + objective.getAssessment_boundary() + "</div>";
            } else {
                related += "<div style=\"float: left; width: 30%;\"><b>Assessment Boundary</b></div>";
                related += "<div style=\"float: right; width: 70%\">" + objective.getAssessment_boundary() + "</div>";
                related += "<div style=\"clear: both;\"></div>";
            }
        }
        if (hasClarification || hasAssessment) {
            related += "<br /><br /><div style=\"height: 1px; background-color: #DEDEDE;\"></div><br />";
        } else {
            // This also drops the spacer appended before the checks, so an objective with neither
            // field yields exactly "" and not a stray paragraph.
            related = "";
        }

        return related;
    }


    /**
     * Sections are emitted in a fixed order: in-grade connections, across-grade articulation, then
     * Common Core connections grouped by subject. It returns null when none of the three lists has
     * entries.
     */
    public static String getRelatedStandardsHTML(Objective objective, boolean smallDisplay) {
        // The same value is used for both the left and right body padding in the CSS below.
        int leftRightPadding = 20;
        String related = "";
        related += "<html><body><head><style type=\"text/css\"> " +
                "@font-face { font-family: OpenSans-Light; src: url('file:///android_asset/fonts/open-sans/OpenSans-Light.ttf'); } " +
                "@font-face { font-family: 'OpenSans-Semibold'; src: url('file:///android_asset/fonts/open-sans/OpenSans-Semibold.ttf'); } " +
                "body { margin: 0px; padding-top: 10px; padding-bottom: 20px; padding-left: "+leftRightPadding+"px; padding-right: "+leftRightPadding+"px; font-size: 1.0em; font-family: OpenSans-Light; color: #545454;} " +
                "b { font-family: OpenSans-Semibold; } a { font-family: OpenSans-Semibold; color: #3850A0; text-decoration: none; }" +
                "</style></head>";

        boolean hasNGSSObjectives = false;
        boolean hasCCSSObjectives = false;

        // Add NGSS related objectives to related view
        if (objective.getIn_grade() != null && objective.getIn_grade().size() > 0) {
            hasNGSSObjectives = true;
            related += "<p><b>Connections to other DCIs in " + objective.getGradeName() + ":</b> ";
            boolean first = true;
            for (SimpleObjective relatedObjective : objective.getIn_grade()) {
                if (first == false) {
                    related += ", ";
                }
                first = false;
                char lastChar = relatedObjective.getName().charAt(relatedObjective.getName().length() - 1);
                if (Character.isDigit(lastChar)) {
                    related += relatedObjective.getName();
                    continue;
                }
                related += "<a href=\"ngss://standard/" + relatedObjective.getId() + "\">" + relatedObjective.getName() + "</a>";
            }
            related += "</p>";
        }

        if (objective.getAcross_grade() != null && objective.getAcross_grade().size() > 0) {
            hasNGSSObjectives = true;
            related += "<p><b>Articulation of DCIs across grade-bands:</b> ";
            boolean first = true;
            for (SimpleObjective relatedObjective : objective.getAcross_grade()) {
                if (first == false) {
                    related += ", ";
                }
                first = false;
                // Unlike in-grade entries, across-grade entries are always linked, whatever their
                // last character.
                related += "<a href=\"ngss://standard/" + relatedObjective.getId() + "\">" + relatedObjective.getName() + "</a>";
            }
            related += "</p>";
        }

        // Add common core related objectives to related view
        if (objective.getCcss() != null && objective.getCcss().size() > 0) {
            hasCCSSObjectives = true;
            // The divider is drawn only when an NGSS section comes before it, so CCSS-only output
            // starts with its heading.
            if (hasNGSSObjectives) {
                related += "<br /><div style=\"height: 1px; background-color: #DEDEDE;\"></div><br />";
            }
            related += "<p><b>Common Core State Standard Connections:</b></p>";
            boolean firstInSubject = true;
            // This holds the subject of the currently open content div. Adjacent entries whose
            // subjects match ignoring case share one block. For example, Math, math, ELA gives two
            // blocks: Math holds two links separated by <br />, then ELA holds one.
            String curObjectiveSubject = null;
            for (SimpleObjective relatedObjective : objective.getCcss()) {
                // The previous subject's content div is closed before a different subject opens a
                // new heading and div.
                if (curObjectiveSubject != null && !curObjectiveSubject.equalsIgnoreCase(relatedObjective.getSubject())) {
                    if (smallDisplay)
                        related += "</div><p></p>";
                    else
                        related += "</div><div style=\"clear: both;\"></div><p></p>";
                }
                if (curObjectiveSubject == null || !curObjectiveSubject.equalsIgnoreCase(relatedObjective.getSubject())) {
                    if (smallDisplay) {
                        related += "<div style=\"padding-bottom: 6px;\"><b>" + relatedObjective.getSubject() + "</b></div>";
                        related += "<div>";
                    } else {
                        related += "<div style=\"float: left; width: 30%;\"><b>" + relatedObjective.getSubject() + "</b></div>";
                        related += "<div style=\"float: right; width: 70%\">";
                    }
                    // This resets the separator so the first link under a new subject has no
                    // leading <br />.
                    firstInSubject = true;
                }
                curObjectiveSubject = relatedObjective.getSubject();

                if (!firstInSubject) {
                    related += "<br />";
                }
                firstInSubject = false;

                // CCSS links put the standard's name in the URL, whereas NGSS links use the id.
                related += "<a href=\"ccss://standard/" + relatedObjective.getName() + "\">" + relatedObjective.getName() + "</a> " + relatedObjective.getShort_description();
            }
        }

        // The loop always leaves the last subject's div open, so it is closed here.
        if (hasCCSSObjectives) {
            if (smallDisplay)
                related += "</div>";
            else
                related += "</div><div style=\"clear: both;\"></div>";
        }

        related += "</body></html>";

        if (!hasNGSSObjectives && !hasCCSSObjectives) {
            // Any styled wrapper built so far is discarded, and callers receive null.
            related = null;
        }

        return related;
    }

}
