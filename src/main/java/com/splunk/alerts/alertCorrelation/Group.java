/*
 * An ordered collection of alerts that is matched and merged as one unit, with the set of labels
 * that MetaAlertManager checks when a label is forced.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Group {
    private final List<Alert> alerts = new ArrayList<>();
    private final Set<String> labels = new HashSet<>();

    /**
     * Appends the alerts after those already held.
     */
    public void addAlertsToGroup(List<Alert> alertsToAdd) {
        alerts.addAll(alertsToAdd);
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public Set<String> getLabels() {
        return labels;
    }

    @Override
    public String toString() {
        List<Object> alertData = new ArrayList<>();
        for (Alert alert : alerts) {
            alertData.add(alert.getData());
        }
        return alertData.toString();
    }
}
