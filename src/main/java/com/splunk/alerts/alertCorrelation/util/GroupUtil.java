/*
 * Compares and merges groups of alerts. Group similarity first rejects groups whose sizes differ
 * too much, then takes all qualifying alert pairs from AlertSimilarityUtil, picks a one-to-one
 * matching greedily from best to worst, and averages the chosen scores over the larger group.
 * Merging flattens every alert of every group into one data list and collapses it into a single
 * merged alert.
 */
package com.splunk.alerts.alertCorrelation.util;

import static com.splunk.alerts.Constants.MIN_SIMILARITY_SCORE;

import com.google.common.collect.ImmutableList;
import com.splunk.alerts.alertCorrelation.Alert;
import com.splunk.alerts.alertCorrelation.Group;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupUtil {
    public static AlertSimilarityResponse getGroupSimilarity(Group group1,
                                                 Group group2,
                                                 double threshold,
                                                 Map<String, Double> w,
                                                 double minAlertMatchSimilarity,
                                                 double alignmentWeight,
                                                 String strategy,
                                                 boolean partial) {
        return calculateBestSimilarity(group1, group2, threshold, w, minAlertMatchSimilarity, alignmentWeight, partial);
    }

    private static AlertSimilarityResponse calculateBestSimilarity(Group group1,
                                                     Group group2,
                                                     double threshold,
                                                     Map<String, Double> w,
                                                     double minAlertMatchSimilarity,
                                                     double alignmentWeight,
                                                     boolean partial) {
        List<Alert> alerts1 = group1.getAlerts();
        List<Alert> alerts2 = group2.getAlerts();

        // E.g. groups of 2 and 5 alerts give 0.4, so with threshold 0.5 the score is 0 with null
        // field lists; the same threshold is then passed on as the early-stopping threshold.
        double sizeRatio = ((double) Math.min(alerts1.size(), alerts2.size()) / Math.max(alerts1.size(), alerts2.size()));
        if (sizeRatio < threshold) {
            return new AlertSimilarityResponse(MIN_SIMILARITY_SCORE, null, null);
        }

        // Get the list of alert pairs with their similarity scores
        List<AlertPairSimilarityResponse> alertPairs = AlertSimilarityUtil.findAlertMatching(alerts1, alerts2, threshold, w, minAlertMatchSimilarity);

        //calculate the similarity score
        double totalSimilarity = 0;
        List<Alert> usedAlerts1 = new ArrayList<>();
        List<Alert> usedAlerts2 = new ArrayList<>();
        List<String> matchingFieldNames = null;
        List<String> mismatchingFieldNames = null;

        for (AlertPairSimilarityResponse response : alertPairs) {
            Alert alert1 = response.getFirstAlert();
            Alert alert2 = response.getSecondAlert();

            // Pairs arrive sorted best first, so each alert is taken by the highest-scoring pair
            // still free; an empty pair list leaves the total at 0.
            if (!usedAlerts1.contains(alert1) && !usedAlerts2.contains(alert2)) {
                double similarity = response.getSimilarityScore();
                totalSimilarity += similarity;
                usedAlerts1.add(alert1);
                usedAlerts2.add(alert2);
                matchingFieldNames = response.getMatchingFieldNames();
                mismatchingFieldNames = response.getMismatchingFieldNames();
            }
        }

        // Calculate the average similarity score
        double bestSimilarity = totalSimilarity / Math.max(alerts1.size(), alerts2.size());

        return new AlertSimilarityResponse(bestSimilarity, matchingFieldNames, mismatchingFieldNames);
    }

    public static Group mergeGroups(
        List<Group> groups, 
        double minAlertMatchSimilarity, 
        Integer maxValLimit, 
        double minKeyOccurrence,
        double minValOccurrence,
        Map<String, Double> w) {
        Group mergedGroup = new Group();
        List<Map<String,Object>> alertDataList = new ArrayList<>();
        // Alert data from all groups goes into one list, so larger groups weigh more in the key
        // and value frequencies.
        for (Group group : groups) {
            for (Alert alert : group.getAlerts()) {
                alertDataList.add(alert.getData());
            }
        }
        // The new group receives just the one merged alert, not the original alerts.
        Alert mergedAlert = new Alert(AlertMergeUtil.mergeAlertData(alertDataList, maxValLimit, minKeyOccurrence, minValOccurrence));
        mergedGroup.addAlertsToGroup(ImmutableList.of(mergedAlert));
        return mergedGroup;
    }
}
