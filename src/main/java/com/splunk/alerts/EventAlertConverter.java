/*
 * Turns search events into Alert objects, one per event in input order, each holding only the
 * requested fields plus the event id.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.EVENT_ID;

import com.splunk.alerts.alertCorrelation.Alert;
import com.splunk.itsi.message.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventAlertConverter {

  // Converts each event into an Alert that keeps only the given fields and the event id
  public static List<Alert> convertEventsToAlerts(List<Event> events, Set<String> fields) {
    List<Alert> alerts = new ArrayList<>();
    for (Event event : events) {
      // Copying into a new HashMap lets removeIf trim the alert's data without altering the
      // event's own map.
      Map<String, Object> alertData = new HashMap<>(event.getEvent());
      // event_id is kept even when it is absent from fields, so an empty field set yields alerts
      // that hold only event_id.
      alertData.entrySet().removeIf(entry -> !fields.contains(entry.getKey())
          && !EVENT_ID.equals(entry.getKey()));
      alerts.add(new Alert(alertData));
    }
    return alerts;
  }

}
