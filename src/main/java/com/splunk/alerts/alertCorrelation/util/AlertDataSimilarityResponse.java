/*
 * Holds the raw weighted match and mismatch totals for one pair of alert data maps, with the
 * weighted field names that matched or mismatched; calculateAlertSimilarity turns the totals into
 * the ratio match / (match + mismatch).
 */
package com.splunk.alerts.alertCorrelation.util;

import java.util.List;

public class AlertDataSimilarityResponse {
    private final double matchTotal;
    private final double mismatchTotal;
    private final List<String> matchingFieldNames;
    private final List<String> mismatchingFieldNames;

    /**
     * The lists are stored by reference exactly as passed, so later changes to them show through
     * the getters.
     */
    public AlertDataSimilarityResponse(double matchTotal, double mismatchTotal,
                                   List<String> matchingFieldNames, List<String> mismatchingFieldNames) {
        this.matchTotal = matchTotal;
        this.mismatchTotal = mismatchTotal;
        this.matchingFieldNames = matchingFieldNames;
        this.mismatchingFieldNames = mismatchingFieldNames;
    }
    public double getMatchTotal() {
        return matchTotal;
    }
    public double getMismatchTotal() {
        return mismatchTotal;
    }
    public List<String> getMatchingFieldNames() {
        return matchingFieldNames;
    }
    public List<String> getMismatchingFieldNames() {
        return mismatchingFieldNames;
    }
}
