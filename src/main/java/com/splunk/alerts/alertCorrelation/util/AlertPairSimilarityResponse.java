/*
 * Holds one cross-list alert pairing: the alert from the first list, the alert from the second,
 * their similarity score and the weighted field names that matched or mismatched.
 * findAlertMatching creates these, and calculateBestSimilarity reads the two alerts to let each
 * alert join at most one chosen pair.
 */
package com.splunk.alerts.alertCorrelation.util;

import com.splunk.alerts.alertCorrelation.Alert;

import java.util.List;

public class AlertPairSimilarityResponse {
    private final Alert alert1;
    private final Alert alert2;
    private final double similarityScore;
    private final List<String> matchingFieldNames;
    private final List<String> mismatchingFieldNames;

    public AlertPairSimilarityResponse(Alert alert1, Alert alert2, double similarityScore,
                                              List<String> matchingFieldNames, List<String> mismatchingFieldNames) {
        this.alert1 = alert1;
        this.alert2 = alert2;
        this.similarityScore = similarityScore;
        this.matchingFieldNames = matchingFieldNames;
        this.mismatchingFieldNames = mismatchingFieldNames;
    }

    public Alert getFirstAlert() {
        return alert1;
    }

    public Alert getSecondAlert() {
        return alert2;
    }

    public double getSimilarityScore() {
        return similarityScore;
    }

    public List<String> getMatchingFieldNames() {
        return matchingFieldNames;
    }

    public List<String> getMismatchingFieldNames() {
        return mismatchingFieldNames;
    }
}
