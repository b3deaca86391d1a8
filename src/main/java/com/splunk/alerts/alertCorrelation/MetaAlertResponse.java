/*
 * Immutable result of MetaAlertManager.addGroupToBestMetaAlertOrCreate. It tells the caller which
 * MetaAlert now holds the group, whether that MetaAlert was newly created, and the score and
 * matching or mismatching field names behind the choice.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.List;

public class MetaAlertResponse {
    /**
     * True only when no MetaAlert reached the threshold and a fresh one was made.
     */
    private final boolean isNewMetaAlertCreated;
    /**
     * Best score from the search, kept even when a new MetaAlert was created, so it may be below
     * the threshold, or -1.0 when no MetaAlerts existed.
     */
    private final double maxSimilarityScore;
    private final MetaAlert metaAlert;
	private final List<String> matchingFieldNames;
	private final List<String> mismatchingFieldNames;

    public MetaAlertResponse(boolean isNewMetaAlertCreated, double maxSimilarityScore, MetaAlert metaAlert,
                            List<String> matchingFieldNames, List<String> mismatchingFieldNames) {
        this.isNewMetaAlertCreated = isNewMetaAlertCreated;
        this.maxSimilarityScore = maxSimilarityScore;
        this.metaAlert = metaAlert;
		this.matchingFieldNames = matchingFieldNames;
		this.mismatchingFieldNames = mismatchingFieldNames;
    }

    public boolean isNewMetaAlertCreated() {
        return isNewMetaAlertCreated;
    }

    public double getMaxSimilarityScore() {
        return maxSimilarityScore;
    }

    public MetaAlert getMetaAlert() {
        return metaAlert;
    }

	public List<String> getMatchingFieldNames() {
		return matchingFieldNames;
	}

	public List<String> getMismatchingFieldNames() {
		return mismatchingFieldNames;
	}

	@Override
    public String toString() {
        // The field-name lists are left out of this text.
        return "MetaAlertResponse{" +
                "isNewMetaAlertCreated=" + isNewMetaAlertCreated +
                ", maxSimilarity=" + maxSimilarityScore +
                ", metaAlert=" + metaAlert +
                '}';
    }
}
