/*
 * Holder for one line of text in a choice list; a single field, null until set.
 */
package com.brateren.pongladder.model;

/**
 * One line of text in a choice list: a report reason, or a "best of" choice.
 */
public class Report {

    private String reportText;

    public String getReportText() {
        return reportText;
    }

    public void setReportText(String reportText) {
        this.reportText = reportText;
    }
}
