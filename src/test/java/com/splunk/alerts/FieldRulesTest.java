/*
 * Unit tests for the field selection rules. They check the missing-value, cardinality, name and
 * duplicate-column filters of FieldFilter, the tiers and field limit of FieldRanker, and the order
 * of RegexNerProvider patterns. They also check which field SourcetypeFieldIdentifier picks and
 * how FieldSelectorConfig lays a local YAML file over the defaults. Each test builds small
 * multimaps whose values are chosen so that only the rule under test can decide the outcome.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.FIELDS_FOR_NER;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP_BASED_ON_NAME;
import static com.splunk.alerts.Constants.SECOND_RANKED_FIELDS;
import static com.splunk.alerts.Constants.TOP_RANKED_FIELDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.splunk.alerts.alertCorrelation.config.FieldSelectorConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FieldRulesTest {

  /**
   * Takes alternating name and list arguments. LinkedListMultimap keeps field insertion order and
   * value order. The cast is unchecked, so a non-list value fails with ClassCastException.
   */
  private static ListMultimap<String, String> fields(Object... nameAndValues) {
    ListMultimap<String, String> fields = LinkedListMultimap.create();
    for (int i = 0; i < nameAndValues.length; i += 2) {
      fields.putAll((String) nameAndValues[i], (List<String>) nameAndValues[i + 1]);
    }
    return fields;
  }

  /**
   * The drop lists are fixed so that the assertions below can tell which rule dropped each field.
   */
  private static FieldSelectorConfig config(boolean addAiFields, int maxFields) {
    FieldSelectorConfig config = new FieldSelectorConfig();
    config.namesToDrop = List.of("event_id");
    config.prefixesToDrop = List.of("_", "date_");
    config.searchTermsToDrop = List.of("time");
    config.searchTermsForAiFields = List.of("message");
    config.addAiFields = addAiFields;
    config.maxFields = maxFields;
    return config;
  }

  @Test
  void missingValuesAndCardinality() {
    // The markers are expected to match after trimming and regardless of case. The empty string
    // also counts as missing.
    for (String missing : List.of(" N/A ", "NULL", "none", "-", "")) {
      assertTrue(FieldFilter.isMissing(missing), missing);
    }
    assertFalse(FieldFilter.isMissing("n/a yet"));
    // The distinct non-missing values are a, A and b, which gives 3. Case is kept apart here, and
    // "none" is left out as missing.
    assertEquals(3, FieldFilter.getCardinality(List.of("a", "A", "none", "b", "b")));

    ListMultimap<String, String> fields = fields(
        "one", List.of("a", "a", "a", "a"),
        "two", List.of("a", "b", "a", "-"),
        "three", List.of("a", "b", "c", "a"),
        "perEvent", List.of("a", "b", "c", "d"),
        "allMissing", List.of("-", "-", "-", "-"));
    // There are 4 events. "one" has 1 distinct value and "two" has 2 (the "-" is ignored), and
    // both are dropped. "perEvent" is unique in every event and is dropped. "three" has 3 values
    // and is kept, and "allMissing", with 0, is not dropped by this rule.
    assertTrue(FieldFilter.shouldDropFieldByCardinality(fields, "one", 4));
    assertTrue(FieldFilter.shouldDropFieldByCardinality(fields, "two", 4));
    assertTrue(FieldFilter.shouldDropFieldByCardinality(fields, "perEvent", 4));
    assertFalse(FieldFilter.shouldDropFieldByCardinality(fields, "three", 4));
    assertFalse(FieldFilter.shouldDropFieldByCardinality(fields, "allMissing", 4));
  }

  @Test
  void moreThanHalfMissingOrAbsentIsDropped() {
    ListMultimap<String, String> fields = fields(
        "half", List.of("a", "-", "b", "N/A"),
        "most", List.of("a", "-", "none", "N/A"),
        "sparse", List.of("a"));
    // "half" is missing in 2 of 4 events, which is not more than half. "most" is missing in 3 of
    // 4. "sparse" has one value for 4 events, so the 3 absent values count as missing.
    assertFalse(FieldFilter.shouldDropFieldByMissingValue(fields, "half", 4));
    assertTrue(FieldFilter.shouldDropFieldByMissingValue(fields, "most", 4));
    assertTrue(FieldFilter.shouldDropFieldByMissingValue(fields, "sparse", 4));
  }

  @Test
  void nerNameRuleAndItsExceptions() {
    List<String> terms = List.of("message", "title");
    // "Error_Message" contains "message" regardless of case. The names entity_title,
    // drilldown_title and orig_message are expected to be refused even though they contain a term.
    assertTrue(FieldFilter.shouldIncludeFieldForNERAndDropBasedOnName("Error_Message", terms));
    assertFalse(FieldFilter.shouldIncludeFieldForNERAndDropBasedOnName("entity_title", terms));
    assertFalse(FieldFilter.shouldIncludeFieldForNERAndDropBasedOnName("drilldown_title", terms));
    assertFalse(FieldFilter.shouldIncludeFieldForNERAndDropBasedOnName("orig_message", terms));
    assertFalse(FieldFilter.shouldIncludeFieldForNERAndDropBasedOnName("host", terms));
  }

  @Test
  void prefixesSearchTermsAndAiFieldSwitch() {
    // Every field has 3 distinct values across 4 events, so the cardinality and missing-value
    // rules keep them all and only the name rules act.
    List<String> kept = List.of("a", "b", "c", "a");
    ListMultimap<String, String> fields = fields("_raw", kept, "date_hour", kept,
        "Date_zone", kept, "response_TIME", kept, "message", kept, "status", kept);

    // With AI fields on, "message" matches searchTermsForAiFields: it goes to FIELDS_FOR_NER and
    // is also dropped by name. "event_id" is listed although the data lacks it. "response_TIME"
    // matches "time" regardless of case, but "Date_zone" does not match the prefix "date_".
    Map<String, List<String>> withAi = FieldFilter.identifyFieldsToDrop(fields, config(true, 10), 4);
    assertEquals(List.of("message"), withAi.get(FIELDS_FOR_NER));
    assertEquals(Set.of("event_id", "_raw", "date_hour", "response_TIME", "message"),
        Set.copyOf(withAi.get(FIELDS_TO_DROP_BASED_ON_NAME)));
    assertFalse(withAi.get(FIELDS_TO_DROP).contains("Date_zone"));

    Map<String, List<String>> withoutAi =
        FieldFilter.identifyFieldsToDrop(fields, config(false, 10), 4);
    // With AI fields off, no NER field is chosen and "message" stays.
    assertEquals(List.of(), withoutAi.get(FIELDS_FOR_NER));
    assertFalse(withoutAi.get(FIELDS_TO_DROP).contains("message"));
  }

  @Test
  void duplicateColumns() {
    List<String> values = List.of("x", "y", "z");
    ListMultimap<String, String> fields = fields("hostname", values, "application", values,
        "app", values, "other", List.of("p", "q", "r"));
    // hostname, application and app hold identical values. One column of the set is expected to
    // survive, application, while hostname and app are dropped.
    List<String> dropped = FieldFilter.dropDuplicates(FieldFilter.identifyDuplicateColumns(fields),
        new ArrayList<>(), List.of());
    assertEquals(Set.of("hostname", "app"), Set.copyOf(dropped));

    // When "app" is in the third list, application is dropped as well, so no column of the set
    // survives.
    List<String> droppedByName = FieldFilter.dropDuplicates(
        FieldFilter.identifyDuplicateColumns(fields), new ArrayList<>(), List.of("app"));
    assertEquals(Set.of("hostname", "application", "app"), Set.copyOf(droppedByName));
  }

  @Test
  void rankingTiersAndPaddingByDistinctNames() {
    // host_service is expected in both the top and the second tier, and region in neither.
    Map<String, List<String>> tiers =
        FieldRanker.rankFields(Set.of("host_service", "region"), List.of());
    assertEquals(List.of("host_service"), tiers.get(TOP_RANKED_FIELDS));
    assertEquals(List.of("host_service"), tiers.get(SECOND_RANKED_FIELDS));

    List<String> values = List.of("x", "y", "z");
    ListMultimap<String, String> fields = fields("host_service", values, "a", values,
        "b", values, "c", values, "dropped", values);
    // There are 3 events and maxFields is 3, and "dropped" is excluded. After the two tiers, a and
    // b pad the last tier, but c does not. numFields is 3 because it counts distinct names:
    // host_service, a and b, although the tiers hold 4 entries.
    FieldSelectorResult result = FieldRanker.getRanking(List.of(), List.of("dropped"),
        config(true, 3), fields, 3);
    assertEquals(List.of(List.of("host_service"), List.of("host_service"), List.of("a", "b")),
        result.fieldsList);
    assertEquals(3, result.numFields);
  }

  @Test
  void earlierNerPatternTakesTheTextFirst() {
    // The URL pattern runs before DIR and takes the text, so the path inside the URL is not
    // reported again as DIR.
    ListMultimap<String, String> found = RegexNerProvider.extract("see https://example.com/a/b");
    assertEquals(List.of("https://example.com/a/b"), found.get("URL"));
    assertTrue(found.get("DIR").isEmpty());
  }

  @Test
  void sourcetypeFieldPrefersExactIdentifiers() {
    // event_source_type is accepted when it is the only candidate. Once Source_Type appears,
    // Source_Type is preferred. An empty multimap gives null.
    ListMultimap<String, String> fields = ArrayListMultimap.create();
    fields.put("event_source_type", "x");
    assertEquals("event_source_type", SourcetypeFieldIdentifier.getSourcetypeField(fields));
    fields.put("Source_Type", "y");
    assertEquals("Source_Type", SourcetypeFieldIdentifier.getSourcetypeField(fields));
    assertNull(SourcetypeFieldIdentifier.getSourcetypeField(ArrayListMultimap.create()));
  }

  @Test
  void localSettingsOverlayTheDefaults(@TempDir Path dir) throws IOException {
    // The local file does not exist yet, so the first load yields the defaults alone.
    Path local = dir.resolve("field_selection_config.yaml");
    FieldSelectorConfig withLocal = new FieldSelectorConfig() {
      @Override
      public Path getLocalConfigPath() {
        return local;
      }
    };

    FieldSelectorConfig defaults = (FieldSelectorConfig) withLocal.loadConfig();
    assertEquals(10, defaults.maxFields);
    assertEquals(List.of("event_id", "orig_time"), defaults.namesToDrop);

    // The local file sets only maxFields, so namesToDrop still comes from the defaults.
    Files.writeString(local, "maxFields: 3\n");
    FieldSelectorConfig overlaid = (FieldSelectorConfig) withLocal.loadConfig();
    assertEquals(3, overlaid.maxFields);
    assertEquals(List.of("event_id", "orig_time"), overlaid.namesToDrop);

    // With an empty default file, loading still succeeds and takes maxFields from the local file.
    Path emptyDefault = Files.createFile(dir.resolve("empty_default.yaml"));
    FieldSelectorConfig onlyLocal = new FieldSelectorConfig() {
      @Override
      public Path getDefaultConfigPath() {
        return emptyDefault;
      }

      @Override
      public Path getLocalConfigPath() {
        return local;
      }
    };
    assertEquals(3, ((FieldSelectorConfig) onlyLocal.loadConfig()).maxFields);
  }
}
