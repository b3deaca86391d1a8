/*
 * Exercises EventSimilarityAlertGrouping with weights taken from three single-field tiers. Alerts
 * come from events through EventAlertConverter. The tests check that alike alerts share a meta
 * alert id and that field match strings follow weight order. They also check that removing,
 * cleaning and clearing meta alerts changes where later alerts go, and that a recovered meta alert
 * keeps its given id.
 */
package com.splunk.alerts.alertCorrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.splunk.alerts.EventAlertConverter;
import com.splunk.alerts.FieldWeightUtil;
import com.splunk.alerts.alertCorrelation.config.AggregateConfig;
import com.splunk.itsi.message.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventSimilarityAlertGroupingTest {

  /**
   * These tiers give application 15, host 10 and status 5.
   */
  private static final List<List<String>> FIELDS_LIST =
      List.of(List.of("application"), List.of("host"), List.of("status"));
  private Map<String, Double> weights;
  private EventSimilarityAlertGrouping grouping;

  @BeforeEach
  void setUp() {
    weights = FieldWeightUtil.computeFieldWeights(FIELDS_LIST);
    grouping = new EventSimilarityAlertGrouping(
        (AggregateConfig) new AggregateConfig().loadConfig(), weights);
  }

  /**
   * Takes groups of four strings. region differs on every event ("r0", "r4", and so on) and is not
   * in the field set passed to convertEventsToAlerts.
   */
  private static List<Alert> alerts(String... idAppHostStatus) {
    List<Event> events = new ArrayList<>();
    for (int i = 0; i < idAppHostStatus.length; i += 4) {
      events.add(new Event(Map.of("event_id", idAppHostStatus[i],
          "application", idAppHostStatus[i + 1], "host", idAppHostStatus[i + 2],
          "status", idAppHostStatus[i + 3], "region", "r" + i)));
    }
    return EventAlertConverter.convertEventsToAlerts(events,
        Set.of("application", "host", "status"));
  }

  @Test
  void alikeAlertsShareAMetaAlertAndUnlikeOnesDoNot() {
    // e1 and e2 agree on all three fields. e3 agrees on none.
    AlertGroupingResponse response = grouping.groupAlerts(alerts(
        "e1", "checkout", "web-01", "open",
        "e2", "checkout", "web-01", "open",
        "e3", "payments", "db-01", "resolved"));

    Map<String, String> metaAlerts = response.getAlertToMetaAlertMap();
    assertEquals(metaAlerts.get("e1"), metaAlerts.get("e2"));
    assertNotEquals(metaAlerts.get("e1"), metaAlerts.get("e3"));
    // Index 1 is e2, which matches on every field, listed by weight. Index 2 is e3, which matches
    // nothing, so its string is empty.
    assertEquals("application:15, host:10, status:5",
        response.getFieldMatchResponses().get(1).getMatchingFieldsString(weights));
    assertEquals("", response.getFieldMatchResponses().get(2).getMatchingFieldsString(weights));
  }

  @Test
  void removingCleaningAndClearingMetaAlerts() {
    Map<String, String> first = grouping.groupAlerts(alerts(
        "e1", "checkout", "web-01", "open",
        "e2", "payments", "db-01", "resolved",
        "e3", "inventory", "web-09", "closed")).getAlertToMetaAlertMap();

    // e2's meta alert is removed, and only the ids of e1 and e2 are passed as active. Afterwards
    // e4 still joins e1's meta alert, while e5 and e6 find neither e2's nor e3's meta alert and
    // get new ids.
    grouping.removeMetaAlert(first.get("e2"));
    grouping.cleanInactiveGroups(Set.of(first.get("e1"), first.get("e2")));
    Map<String, String> again = grouping.groupAlerts(alerts(
        "e4", "checkout", "web-01", "open",
        "e5", "payments", "db-01", "resolved",
        "e6", "inventory", "web-09", "closed")).getAlertToMetaAlertMap();
    assertEquals(first.get("e1"), again.get("e4"));
    assertNotEquals(first.get("e2"), again.get("e5"));
    assertNotEquals(first.get("e3"), again.get("e6"));

    assertFalse(grouping.hasNoMetaAlerts());
    // Clearing leaves no meta alert at all.
    grouping.clearInternalState();
    assertTrue(grouping.hasNoMetaAlerts());
  }

  @Test
  void recoveredMetaAlertKeepsItsIdAndTakesAlikeAlerts() {
    // The meta alert is rebuilt under the given id "meta-7". e3 equals e1 on every field and is
    // expected to join it.
    grouping.recoverMetaAlert("meta-7", alerts(
        "e1", "checkout", "web-01", "open",
        "e2", "checkout", "web-02", "open"));
    assertFalse(grouping.hasNoMetaAlerts());

    Map<String, String> metaAlerts =
        grouping.groupAlerts(alerts("e3", "checkout", "web-01", "open")).getAlertToMetaAlertMap();
    assertEquals("meta-7", metaAlerts.get("e3"));
  }
}
