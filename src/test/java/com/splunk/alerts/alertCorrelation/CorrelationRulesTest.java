/*
 * Unit tests for the alert correlation rules. They check eviction in KnowledgeBase, merging a
 * group's data into MergeList and Wildcard values, the similarity of plain, MergeList and Wildcard
 * values, and how MetaAlertManager picks or creates a meta alert. They also check the
 * weight-ordered field strings and the weights FieldWeightUtil derives from tier position.
 */
package com.splunk.alerts.alertCorrelation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.splunk.alerts.FieldWeightUtil;
import com.splunk.alerts.alertCorrelation.config.AggregateConfig;
import com.splunk.alerts.alertCorrelation.util.AlertMergeUtil;
import com.splunk.alerts.alertCorrelation.util.AlertSimilarityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CorrelationRulesTest {

  /**
   * A mutable HashMap copy is used because Map.of data cannot be changed.
   */
  private static Group group(Map<String, Object> data) {
    Group group = new Group();
    group.addAlertsToGroup(List.of(new Alert(new HashMap<>(data))));
    return group;
  }

  private static double similarity(Map<String, Object> data1, Map<String, Object> data2) {
    return AlertSimilarityUtil.calculateAlertSimilarity(data1, data2, null).getSimilarityScore();
  }

  @Test
  void knowledgeBaseEvictsTheOldestGroupAtItsLimit() {
    // The limit is 2, so adding the third group evicts the first.
    KnowledgeBase knowledgeBase = new KnowledgeBase(2);
    MetaAlert metaAlert = new MetaAlert("m", null);
    Group first = group(Map.of("a", "1"));
    Group second = group(Map.of("a", "2"));
    Group third = group(Map.of("a", "3"));
    knowledgeBase.addGroupsToMetaAlert(List.of(first, second), metaAlert);
    knowledgeBase.addGroupToMetaAlert(third, metaAlert);
    assertEquals(List.of(second, third), knowledgeBase.getGroups(metaAlert));
  }

  @Test
  void mergeKeepsFrequentValuesDropsRareKeysAndWildcardsTheRest() {
    List<Map<String, Object>> data = List.of(
        Map.of("host", "a", "app", "a", "rare", "x", "event_id", "1"),
        Map.of("host", "a", "app", "b"),
        Map.of("host", "b", "app", "c"),
        Map.of("host", "c", "app", "d"));
    // host has "a" in 2 of 4 alerts and keeps it as a MergeList. app differs in all 4 and becomes
    // a Wildcard. "rare" is present in 1 of 4 and disappears, and event_id is not carried into the
    // merge.
    Map<String, Object> merged = AlertMergeUtil.mergeAlertData(data, 2, 0.5, 0.3);
    assertEquals(new MergeList(List.of("a")), merged.get("host"));
    assertTrue(merged.get("app") instanceof Wildcard);
    assertFalse(merged.containsKey("rare"));
    assertFalse(merged.containsKey("event_id"));
  }

  @Test
  void similarityOfMissingKeysMergeListsAndWildcards() {
    // One shared key matches, and each side has one key the other lacks. The test expects 0.25 for
    // this.
    assertEquals(0.25, similarity(Map.of("host", "a", "port", "80"),
        Map.of("host", "a", "user", "x")));
    // A MergeList holding the other value counts as a full match, and disjoint lists give 0. A
    // Wildcard matches anything, while an empty MergeList matches nothing.
    assertEquals(1.0, similarity(Map.of("k", new MergeList(List.of("a", "b", "c"))),
        Map.of("k", "b")));
    assertEquals(0.0, similarity(Map.of("k", new MergeList(List.of("a", "b"))),
        Map.of("k", new MergeList(List.of("c", "d", "e")))));
    assertEquals(1.0, similarity(Map.of("k", "a"), Map.of("k", new Wildcard(null))));
    assertEquals(0.0, similarity(Map.of("k", new MergeList(List.of())), Map.of("k", "a")));
  }

  @Test
  void managerTakesTheFirstMetaAlertAtThresholdAndHonoursForcedLabels() {
    AggregateConfig config = (AggregateConfig) new AggregateConfig().loadConfig();
    MetaAlertManager manager = new MetaAlertManager(new KnowledgeBase(10));
    // "partly" is created first and shares 3 of 4 values with incoming. "fully" shares all 4.
    MetaAlert partly = manager.createMetaAlertForRecovery("partly",
        List.of(group(Map.of("a", "1", "b", "1", "c", "1", "d", "2"))), config, null);
    manager.createMetaAlertForRecovery("fully",
        List.of(group(Map.of("a", "1", "b", "1", "c", "1", "d", "1"))), config, null);
    Group incoming = group(Map.of("a", "1", "b", "1", "c", "1", "d", "1"));

    // The first meta alert at or above the threshold is returned, not the best one: partly at 3/4
    // = 0.75, although fully would score higher.
    MetaAlertMatchResult match = manager.getMostSimilarMetaAlert(incoming, 0.1, 0.7, 0.5, 5,
        0.5, 0.3, 10, null, 0.5, null, false);
    assertSame(partly, match.getMetaAlert());
    assertEquals(0.75, match.getMaxSimilarity());

    // No group carries the label "never-set", so forcing it leads to a new meta alert.
    MetaAlertResponse forced = manager.addGroupToBestMetaAlertOrCreate(incoming, 0.1, 0.7, 0.5, 5,
        0.5, 0.3, 10, null, 0.5, "never-set", false);
    assertTrue(forced.isNewMetaAlertCreated());
  }

  @Test
  void fieldStringsAreOrderedByWeight() {
    Map<String, Double> weights = Map.of("a", 10.0, "b", 5.0, "c", 5.0);
    // "x" has no weight and is left out. Names are sorted by weight, highest first, and the tie b,
    // c keeps input order. The weights print without ".0".
    FieldMatchResponse response =
        new FieldMatchResponse(List.of("b", "x", "a", "c"), List.of("a", "b"));
    assertEquals("a:10, b:5, c:5", response.getMatchingFieldsString(weights));
    // Mismatches print as negative weights, so b (-5) comes before a (-10).
    assertEquals("b:-5, a:-10", response.getMismatchingFieldsString(weights));
  }

  @Test
  void fieldWeightsFollowListPosition() {
    // The three lists give 15, 10 and 5. host appears in lists one and two and keeps 15; the two
    // weights are not summed.
    Map<String, Double> weights = FieldWeightUtil.computeFieldWeights(
        List.of(List.of("app", "host"), List.of("host", "src"), List.of("status")));
    assertEquals(Map.of("app", 15.0, "host", 15.0, "src", 10.0, "status", 5.0), weights);
  }
}
