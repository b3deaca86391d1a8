/*
 * Carries the names of fields that matched and did not match during a grouping decision. It also
 * formats them as weighted "name:weight" strings, ordered by weight.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FieldMatchResponse {
    private final List<String> matchingFieldNames;
    private final List<String> mismatchingFieldNames;

    public FieldMatchResponse(List<String> matchingFieldNames, List<String> mismatchingFieldNames) {
        this.matchingFieldNames = matchingFieldNames;
        this.mismatchingFieldNames = mismatchingFieldNames;
    }

    public List<String> getMatchingFieldNames() {
        return matchingFieldNames;
    }

    public List<String> getMismatchingFieldNames() {
        return mismatchingFieldNames;
    }

    public String getMatchingFieldsString(Map<String, Double> fieldWeights) {
        return getFieldsString(matchingFieldNames, fieldWeights, true);
    }

    public String getMismatchingFieldsString(Map<String, Double> fieldWeights) {
        return getFieldsString(mismatchingFieldNames, fieldWeights, false);
    }

    /**
     * Returns "" for a null list. Names without a weight are dropped, and a name listed twice
     * appears once. Mismatch weights are negated before sorting.
     */
    private String getFieldsString(List<String> fieldNames, Map<String, Double> fieldWeights, Boolean match) {
        if (fieldNames == null) {
            return "";
        }

        Map<String, Double> relevantFieldWeights = new HashMap<>();
        for (String fieldName : fieldNames) {
            if (fieldWeights.containsKey(fieldName)) {
                Double weight = fieldWeights.get(fieldName);
                if (!match) {
                    weight = -1 * weight;
                }
                relevantFieldWeights.put(fieldName, weight);
            }
        }

        // Sorts by value in descending order, breaking ties by name, and keeps that order with a
        // LinkedHashMap. Matching weights {a:10, b:5} give "a:10, b:5". As mismatches the same
        // weights give "b:-5, a:-10", since -5 sorts above -10.
        Map<String, Double> sortedMap =
                relevantFieldWeights.entrySet().stream()
                        .sorted(
                                Map.Entry.<String, Double>comparingByValue()
                                        .reversed()
                                        .thenComparing(Map.Entry.comparingByKey()))
                        .collect(
                                Collectors.toMap(
                                        Map.Entry::getKey,
                                        Map.Entry::getValue,
                                        (e1, e2) -> e1,
                                        LinkedHashMap::new));

        String fieldsString = "";
        for (String key : sortedMap.keySet()) {
            if (!fieldsString.isEmpty()) {
                fieldsString += ", ";
            }
            fieldsString += key;
            fieldsString += ":";
            // intValue truncates toward zero, so 7.9 prints as 7 and -7.9 as -7.
            fieldsString += sortedMap.get(key).intValue();
        }
        return fieldsString;
    }
}
