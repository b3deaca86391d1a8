/*
 * Immutable carrier for the outcome of MetaAlertManager.getMostSimilarMetaAlert: the chosen
 * MetaAlert, its score, and the field names that did and did not match. When no MetaAlert
 * qualified, metaAlert and both lists are null and maxSimilarity is -1.0.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.List;

public class MetaAlertMatchResult {
    private final MetaAlert metaAlert;
    private final double maxSimilarity;
    private final List<String> matchingFieldNames;
    private final List<String> mismatchingFieldNames;

    public MetaAlertMatchResult(MetaAlert metaAlert, double maxSimilarity, List<String> matchingFieldNames,
								List<String> mismatchingFieldNames) {
        this.metaAlert = metaAlert;
        this.maxSimilarity = maxSimilarity;
		// The lists are stored as given, not copied, so they are the same lists the similarity
		// response produced.
		this.matchingFieldNames = matchingFieldNames;
		this.mismatchingFieldNames = mismatchingFieldNames;
    }

    public MetaAlert getMetaAlert() {
        return metaAlert;
    }

    public double getMaxSimilarity() {
        return maxSimilarity;
    }

	public List<String> getMatchingFieldNames() {
		return matchingFieldNames;
	}

	public List<String> getMismatchingFieldNames() {
		return mismatchingFieldNames;
	}

	@Override
    public String toString() {
        return "MetaAlertMatchResult{" +
                "metaAlert=" + metaAlert +
                ", maxSimilarity=" + maxSimilarity +
				", matchingFieldNames=" + matchingFieldNames +
				", mismatchingFieldNames=" + mismatchingFieldNames +
                '}';
    }
}
