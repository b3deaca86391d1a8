/*
 * Assigns an incoming Group to a MetaAlert held in the KnowledgeBase, or starts a new MetaAlert
 * when none is similar enough. addGroupToBestMetaAlertOrCreate asks getMostSimilarMetaAlert to
 * score the group against each MetaAlert's group through GroupUtil.getGroupSimilarity. It then
 * attaches the group through the KnowledgeBase and calls updateAlertGroup on the chosen MetaAlert.
 * The KnowledgeBase given at construction is the only state, and the search, removal and recovery
 * paths all share it.
 */
package com.splunk.alerts.alertCorrelation;

import static com.splunk.alerts.Constants.SIMILARITY_STRATEGY_BEST;

import com.splunk.alerts.alertCorrelation.config.AggregateConfig;
import com.splunk.alerts.alertCorrelation.util.AlertSimilarityResponse;
import com.splunk.alerts.alertCorrelation.util.GroupUtil;

import java.util.List;
import java.util.Map;

public class MetaAlertManager {
    private final KnowledgeBase kb;

    public MetaAlertManager(KnowledgeBase kb) {
        this.kb = kb;
    }

	/**
	 * Unpacks an AggregateConfig into the long overload with no label filter. similarityThreshold,
	 * minAlertMatchSimilarity, minKeyOccurrence, minValOccurrence, bagLimit, alignmentWeight and
	 * partial are unboxed here, so each must be non-null in the config.
	 */
	public MetaAlertResponse addGroupToBestMetaAlertOrCreate(Group group, AggregateConfig config, Map<String, Double> w) {
		return addGroupToBestMetaAlertOrCreate(group, config.delta, config.similarityThreshold,
                                                config.minAlertMatchSimilarity, config.maxValLimit,
                                             config.minKeyOccurrence, config.minValOccurrence, config.bagLimit,
                                                w, config.alignmentWeight, null, config.partial);
	}

    /**
     * The returned flag is true only on the create branch. The score and field-name lists come
     * from the search either way, so a new MetaAlert still reports the best score that fell short
     * of the threshold.
     */
    public MetaAlertResponse addGroupToBestMetaAlertOrCreate(Group group, double delta, double threshold,
                                                             double minAlertMatchSimilarity, Integer maxValLimit,
															 double minKeyOccurrence, double minValOccurrence,
                                                             int bagLimit, Map<String, Double> w,
                                                             double alignmentWeight, String forceLabel,
															 boolean partial) {
        // Find the MetaAlert with the highest similarity score, optionally filtered by a label
        MetaAlertMatchResult result = getMostSimilarMetaAlert(group, delta, threshold, minAlertMatchSimilarity, maxValLimit,
															minKeyOccurrence, minValOccurrence, bagLimit,
                                                            w, alignmentWeight, forceLabel, partial);
        MetaAlert bestMatchingMetaAlert = result.getMetaAlert();
        double maxSimilarityScore = result.getMaxSimilarity();
        List<String> matchingFieldNames = result.getMatchingFieldNames();
        List<String> mismatchingFieldNames = result.getMismatchingFieldNames();
        // Join the best match if it is similar enough, otherwise create a new MetaAlert
        if (maxSimilarityScore >= threshold) {
            // Add the group to the existing MetaAlert
            kb.addGroupToMetaAlert(group, bestMatchingMetaAlert);
            bestMatchingMetaAlert.updateAlertGroup(maxSimilarityScore, minAlertMatchSimilarity, maxValLimit,
													minKeyOccurrence, minValOccurrence, w);
            return new MetaAlertResponse(false, maxSimilarityScore, bestMatchingMetaAlert, matchingFieldNames,
                                        mismatchingFieldNames);
        }
        else {
            // No MetaAlert reached the threshold, so start a new one for this group
            MetaAlert newMetaAlert = new MetaAlert(this);
            // With no MetaAlerts at all the search returns -1.0 and null field lists, so for any
            // threshold above -1.0 the group lands here and the response carries null lists.
            kb.addGroupToMetaAlert(group, newMetaAlert);
            newMetaAlert.updateAlertGroup(maxSimilarityScore, minAlertMatchSimilarity, maxValLimit,
                                        minKeyOccurrence, minValOccurrence, w);
            return new MetaAlertResponse(true, maxSimilarityScore, newMetaAlert, matchingFieldNames,
                                        mismatchingFieldNames);
        }
    }

    /**
     * Scans MetaAlerts in the order getAllMetaAlerts returns and stops at the first one that
     * reaches threshold, so the winner is the first match at or above threshold, not the global
     * maximum. Example with threshold 0.7 and scores 0.4, 0.75, 0.9: 0.4 is taken first, then 0.75
     * replaces it and the loop breaks, so 0.9 is never examined.
     */
    public MetaAlertMatchResult getMostSimilarMetaAlert(Group group, double delta, double threshold,
						double minAlertMatchSimilarity, Integer maxValLimit,
						double minKeyOccurrence, double minValOccurrence, int bagLimit,
						Map<String, Double> w, double alignmentWeight, String forceLabel,
						boolean partial) {
		// -1.0 sits below any score, so the first MetaAlert that passes the label check becomes
		// the initial best.
		double maxSimilarity = -1.0;
		MetaAlert bestMatchingMetaAlert = null;
		List<String> matchingFieldNames = null;
		List<String> mismatchingFieldNames = null;

		// Iterate through all MetaAlerts and find the one with the maximum similarity score
        List<MetaAlert> metaAlerts = this.kb.getAllMetaAlerts();
        for (MetaAlert metaAlert : metaAlerts) {
			Group existingGroup = metaAlert.getAlertGroup();
			AlertSimilarityResponse response = GroupUtil.getGroupSimilarity(group, existingGroup,
																	threshold, w, minAlertMatchSimilarity,
																alignmentWeight, SIMILARITY_STRATEGY_BEST, partial);
			double similarity = response.getSimilarityScore();
			if (similarity > maxSimilarity) {
				// The label is checked only for scores that beat the current best, and a skipped
				// MetaAlert never becomes the best. With forceLabel set, the result is the best
				// among labelled groups, or null with -1.0 if no group carries the label.
				if (forceLabel != null) {
					if (!existingGroup.getLabels().contains(forceLabel)) {
						continue; // Skip if the forceLabel is not found
					}
				}
				// Update the best matching MetaAlert
				maxSimilarity = similarity;
				bestMatchingMetaAlert = metaAlert;
				matchingFieldNames = response.getMatchingFieldNames();
				mismatchingFieldNames = response.getMismatchingFieldNames();
				// If maxSimilarity is above the threshold, exit the loop immediately
				if (maxSimilarity >= threshold) {
					break;
				}
			}
		}
		return new MetaAlertMatchResult(bestMatchingMetaAlert, maxSimilarity, matchingFieldNames,
                                        mismatchingFieldNames);
	}

    public KnowledgeBase getKnowledgeBase() {
        return kb;
    }

	public void removeMetaAlert(String id) {
		// Create a temporary MetaAlert object with the provided ID to identify the one to remove
		MetaAlert metaAlert = new MetaAlert(id, null);
		this.kb.removeMetaAlert(metaAlert);
	}

    public MetaAlert createMetaAlertForRecovery(String id, List<Group> groups, AggregateConfig config,
                                                Map<String, Double> w) {

        // Rebuilds a MetaAlert under a known id. All groups are attached in one call, then
        // updateAlertGroup runs with a fixed 0.5 in place of a measured similarity, since no
        // search is made.
        MetaAlert metaAlert = new MetaAlert(id, this);
        this.kb.addGroupsToMetaAlert(groups, metaAlert);
        metaAlert.updateAlertGroup(0.5, config.minAlertMatchSimilarity, config.maxValLimit,
                config.minKeyOccurrence, config.minValOccurrence, w);
        return metaAlert;
    }

}
