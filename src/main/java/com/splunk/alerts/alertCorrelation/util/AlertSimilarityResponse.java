/*
 * Holds an overall similarity score with the weighted field names that matched or mismatched;
 * calculateAlertSimilarity fills it per alert pair and calculateBestSimilarity per group pair,
 * where both lists are null when the groups are rejected by size or no pair qualifies.
 */
package com.splunk.alerts.alertCorrelation.util;

import java.util.List;

public class AlertSimilarityResponse {
    private final double similarityScore;
    private final List<String> matchingFieldNames;
    private final List<String> mismatchingFieldNames;

    public AlertSimilarityResponse(double similarityScore,
                                  List<String> matchingFieldNames, List<String> mismatchingFieldNames) {
        this.similarityScore = similarityScore;
        this.matchingFieldNames = matchingFieldNames;
        this.mismatchingFieldNames = mismatchingFieldNames;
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
