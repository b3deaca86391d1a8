/*
 * One alert as the correlation code sees it: a map from field name to value. Values are the event's
 * strings, or MergeList and Wildcard in an alert merged from a group. The id is the event_id kept
 * by EventAlertConverter; a merged alert has none.
 */
package com.splunk.alerts.alertCorrelation;

import static com.splunk.alerts.Constants.EVENT_ID;

import java.util.Map;

public class Alert {
    private final Map<String, Object> data;

    public Alert(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The event_id as text, or null when the data holds none.
     */
    public String getId() {
        Object id = data.get(EVENT_ID);
        return id != null ? id.toString() : null;
    }
}
