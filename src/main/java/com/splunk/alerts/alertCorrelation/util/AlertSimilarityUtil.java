/*
 * Scores how alike two alert data maps are and matches alerts across two lists. Per-field match
 * and mismatch amounts are summed, optionally weighted, and turned into a ratio; MergeList values
 * compare by overlap and a Wildcard on either side matches. findAlertMatching scores every pair,
 * may give up early when the lists are too far apart, and returns the qualifying pairs best first.
 */
package com.splunk.alerts.alertCorrelation.util;

import static com.splunk.alerts.Constants.DEFAULT_FIELD_WEIGHT;
import static com.splunk.alerts.Constants.EVENT_ID;
import static com.splunk.alerts.Constants.MIN_SIMILARITY_SCORE;

import com.google.common.collect.ImmutableList;
import com.splunk.alerts.alertCorrelation.Alert;
import com.splunk.alerts.alertCorrelation.MergeList;
import com.splunk.alerts.alertCorrelation.Wildcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AlertSimilarityUtil {

    public static AlertSimilarityResponse calculateAlertSimilarity(Map<String, Object> alertData1, Map<String, Object> alertData2, Map<String, Double> weights) {
        AlertDataSimilarityResponse response = calculateAlertDataSimilarity(alertData1, alertData2, weights);
        double match = response.getMatchTotal();
        double mismatch = response.getMismatchTotal();
        // E.g. {host:a, port:80} against {host:a, user:x}: host matches for 1, port and user are
        // each missing on one side for 1.5, giving 1 / (1 + 3) = 0.25. If both totals are 0 the
        // division yields NaN.
        double similarityScore = match / (match + mismatch);
        return new AlertSimilarityResponse(similarityScore, response.getMatchingFieldNames(), response.getMismatchingFieldNames());
    }

    private static AlertDataSimilarityResponse calculateAlertDataSimilarity(Map<String, Object> alertData1, Map<String, Object> alertData2, Map<String, Double> weightMap) {
        // Calculate the similarity between two alerts
        double matchTotal = 0;
        double mismatchTotal = 0;
        List<String> matchingFieldNames = new ArrayList<>();
        List<String> mismatchingFieldNames = new ArrayList<>();

        for (String key : alertData1.keySet()) {
            if (EVENT_ID.equals(key)) {
                continue;
            }

            Object value1 = alertData1.get(key);
            Object value2 = alertData2.get(key);

            double match = 0;
            double mismatch = 0;

            // A String against a MergeList is wrapped in a one-element MergeList so both go
            // through the same overlap rule; plain values score 1 for a match or 1 for a mismatch.
            if (alertData2.containsKey(key)) {
                if (value1 instanceof Wildcard || value2 instanceof Wildcard) {
                    match = 1;
                } else if (value1 instanceof MergeList && value2 instanceof MergeList) {
                    Pair<Double> mergeListResult = calculateMergeListSimilarity((MergeList) value1, (MergeList) value2);
                    match = mergeListResult.getFirst();
                    mismatch = mergeListResult.getSecond();
                } else if (value1 instanceof MergeList) {
                    MergeList mergeList = new MergeList(ImmutableList.of((String) value2));
                    Pair<Double> mergeListResult = calculateMergeListSimilarity((MergeList) value1, mergeList);
                    match = mergeListResult.getFirst();
                    mismatch = mergeListResult.getSecond();
                } else if (value2 instanceof MergeList) {
                    MergeList mergeList = new MergeList(ImmutableList.of((String) value1));
                    Pair<Double> mergeListResult = calculateMergeListSimilarity((MergeList) value2, mergeList);
                    match = mergeListResult.getFirst();
                    mismatch = mergeListResult.getSecond();
                } else if (value1.equals(value2)) {
                    match = 1;
                } else {
                    mismatch = 1;
                }
            } else {
                // A key missing from the second map costs 0.5 plus getWeight, which is always 1,
                // so 1.5, more than an outright mismatch.
                mismatch = 0.5 + getWeight(value1);
            }
            // Only keys listed in weightMap are scaled and reported by name; other keys still add
            // to the totals at weight 1. A key is reported as mismatching when its weighted match
            // is 0, which includes a weight of 0.
            if (weightMap != null && weightMap.containsKey(key)) {
                double weight = weightMap.get(key);
                match *= weight;
                mismatch *= weight;
                if (match == 0) {
                    mismatchingFieldNames.add(key);
                } else {
                    matchingFieldNames.add(key);
                }
            }

            matchTotal += match;
            mismatchTotal += mismatch;
        }

        // Keys only in the second map cost the same 1.5 each and are never weighted or reported by
        // name.
        for (String key : alertData2.keySet()) {
            if (!alertData1.containsKey(key)) {
                Object value2 = alertData2.get(key);
                mismatchTotal += 0.5 + getWeight(value2);
            }
        }
        return new AlertDataSimilarityResponse(matchTotal, mismatchTotal, matchingFieldNames, mismatchingFieldNames);
    }

    private static double getWeight(Object value) {
        return DEFAULT_FIELD_WEIGHT;
    }

    private static Pair<Double> calculateMergeListSimilarity(MergeList mergeList1, MergeList mergeList2) {
        double match = 0;
        double mismatch = 0;
        int mergeList1Size = mergeList1.size();
        int mergeList2Size = mergeList2.size();

        if (mergeList1Size == 0 && mergeList2Size == 0) {
            return new Pair<>(1.0, 0.0);
        }
        if (mergeList1Size == 0 || mergeList2Size == 0) {
            return new Pair<>(0.0, 1.0);
        }

        // Duplicates in the first list each count, and the count is divided by the smaller size:
        // [a,b,c] against [b] gives 1 / 1 = 1.0, while [a,b] against [c,d,e] gives 0 / 2 = 0 with
        // mismatch 1. Mismatch is only ever 0 or 1.
        for (String elem1 : mergeList1.getElements()) {
            if (mergeList2.getElements().contains(elem1)) {
                match += 1;
            }
        }

        if (match == 0) {
            mismatch = 1;
        }

        return new Pair<>(match / Math.min(mergeList1Size, mergeList2Size), mismatch);
    }

    public static List<AlertPairSimilarityResponse> findAlertMatching(
            List<Alert> alertsA,
            List<Alert> alertsB,
            double earlyStoppingThreshold,
            Map<String, Double> w,
            double minAlertMatchSimilarity
    ) {
        List<AlertPairSimilarityResponse> alertPairs = new ArrayList<>();
        // Allowed distance is (1 - threshold) times the larger size; the running distance starts
        // at the size difference and adds 1 minus each alertsA alert's best score. E.g. sizes 4
        // and 3, threshold 0.75: allowed 1, start 1, a first best of 0.9 makes 1.1, so an empty
        // list returns. A threshold of 0 disables this.
        double maxAllowedTotalDist = (1 - earlyStoppingThreshold) * Math.max(alertsA.size(), alertsB.size());
        double currentMaxDist = Math.abs(alertsA.size() - alertsB.size());

        for (Alert alertA : alertsA) {
            double maxSimilarity = MIN_SIMILARITY_SCORE;
            for (Alert alertB : alertsB) {
                AlertSimilarityResponse response = calculateAlertSimilarity(alertA.getData(), alertB.getData(), w);
                double similarity = response.getSimilarityScore();
                // Every pair at or above minAlertMatchSimilarity is kept, so one alert may appear
                // in many pairs; calculateBestSimilarity does the one-to-one selection.
                if (similarity >= minAlertMatchSimilarity) {
                    AlertPairSimilarityResponse pairResponse = new AlertPairSimilarityResponse(alertA, alertB, response.getSimilarityScore(), response.getMatchingFieldNames(), response.getMismatchingFieldNames());
                    alertPairs.add(pairResponse);
                }
                if (similarity > maxSimilarity) {
                    maxSimilarity = similarity;
                }
            }
            currentMaxDist += 1 - maxSimilarity;
            if (currentMaxDist > maxAllowedTotalDist && earlyStoppingThreshold != 0) {
                return new ArrayList<>();
            }
        }

        Collections.sort(alertPairs, new AlertPairSimilarityResponseComparator());
        return alertPairs;
    }
}
