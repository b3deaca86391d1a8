/*
 * Immutable pair returned by one grouping pass: the alert-to-meta-alert assignments and the
 * per-alert field match details.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.List;
import java.util.Map;

public class AlertGroupingResponse {
    /**
     * Keys are alert IDs and values are meta-alert IDs.
     */
    private final Map<String, String> alertToMetaAlertMap;
    /**
     * Holds one entry per input alert, in input order.
     */
    private final List<FieldMatchResponse> fieldMatchResponses;

    public AlertGroupingResponse(Map<String, String> alertToMetaAlertMap, List<FieldMatchResponse> fieldMatchResponses) {
        this.alertToMetaAlertMap = alertToMetaAlertMap;
        this.fieldMatchResponses = fieldMatchResponses;
    }
    public Map<String, String> getAlertToMetaAlertMap() {
        return alertToMetaAlertMap;
    }
    public List<FieldMatchResponse> getFieldMatchResponses() {
        return fieldMatchResponses;
    }
}
