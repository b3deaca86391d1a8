/*
 * Decides which event fields to discard before ranking, working on a multimap from field name to
 * the values seen across events. identifyFieldsToDrop gives each field at most one reason: NER
 * candidate, mostly missing, unhelpful cardinality, or a dropped prefix or search term.
 * identifyDuplicateColumns groups fields whose value lists are identical. dropDuplicates adds
 * those groups to the drop list, keeping one best-ranked member per group as judged by
 * FieldRanker.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.DRILLDOWN_;
import static com.splunk.alerts.Constants.ENTITY_TITLE;
import static com.splunk.alerts.Constants.FIELDS_FOR_NER;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP_BASED_ON_NAME;
import static com.splunk.alerts.Constants.ORIG_;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.splunk.alerts.alertCorrelation.config.FieldSelectorConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FieldFilter {

  private static final Logger LOGGER = LogManager.getLogger(FieldFilter.class);

  /**
   * Compares the trimmed, lowercased value, so " N/A " and "NULL" both count as missing; a null
   * value throws.
   */
  public static boolean isMissing(String fieldValue) {
    return ImmutableList.of("n/a", "none", "", "null", "-").contains(fieldValue.toLowerCase()
        .trim());
  }

  /**
   * Counts distinct non-missing values without case folding, e.g. [a, A, none, b, b] gives 3.
   */
  public static int getCardinality(List<String> fieldValues) {
    Set<String> uniqueValues = fieldValues.stream().filter(v -> !isMissing(v))
        .collect(Collectors.toSet());
    return uniqueValues.size();
  }

  /* We want to consider some fields for NER to find entities that we can add as new fields like
  "itsi_ai_ip". But we might want to drop the original fields. */
  public static boolean shouldIncludeFieldForNERAndDropBasedOnName(String fieldName,
      List<String> searchTermsForAiFields) {
    // Terms are checked against the lowercased name, so only lowercase terms can match; the first
    // matching term decides.
    for (String term : searchTermsForAiFields) {
      // avoid accidently running ner model on the title if they've provided a search term that
      // matches titles
      if (fieldName.toLowerCase().contains(term) && !(fieldName.equals(ENTITY_TITLE)
          || fieldName.startsWith(DRILLDOWN_) || fieldName.startsWith(ORIG_))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Drops fields with one or two distinct usable values, or with one distinct value per event;
   * with 10 events, 10 distinct ids are dropped and 3 values are kept, while cardinality 0 is not
   * dropped here.
   */
  public static boolean shouldDropFieldByCardinality(ListMultimap<String, String> fields,
      String fieldName, int numEvents) {
    long cardinality = getCardinality(fields.get(fieldName));
    return cardinality == 1 || cardinality == 2 || cardinality == numEvents;
  }

  /**
   * Dividing by 2.0 keeps the half exact: with 5 events the threshold is 2.5, so 3 missing values
   * or only 2 values present cause a drop.
   */
  public static boolean shouldDropFieldByMissingValue(ListMultimap<String, String> fields,
      String fieldName, int numEvents) {
    long numMissingValues = fields.get(fieldName).stream().filter(v -> isMissing(v)).count();
    long numValues = fields.get(fieldName).size();
    return numMissingValues > numEvents/2.0 || numValues < numEvents/2.0;
  }

  private static boolean shouldDropFieldbyPrefix(List<String> prefixesToDrop, String fieldName) {
    for (String prefix : prefixesToDrop) {
      // Prefixes are case-sensitive, unlike the search terms below, which are checked against the
      // lowercased name.
      if (fieldName.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  private static boolean shouldDropFieldbySearchTerm(List<String> searchTermsToDrop,
      String fieldName) {
    for (String term : searchTermsToDrop) {
      if (fieldName.toLowerCase().contains(term)) {
        return true;
      }
    }
    return false;
  }

  // Find duplicate columns to drop eg. application and primary_app_group
  public static ListMultimap<String, String> identifyDuplicateColumns(
      ListMultimap<String, String> fields) {

    // Keyed by a field's whole value list, so fields are duplicates only when their values are
    // equal element by element in the same order; the first field seen with a list becomes the
    // group key.
    Map<List<String>, String> valuesToFirstFieldName = new HashMap<>();
    ListMultimap<String, String> firstFieldNameToDuplicates = ArrayListMultimap.create();

    fields.keySet().forEach(fieldName -> {
      List<String> values = fields.get(fieldName);

      if (valuesToFirstFieldName.containsKey(values)) {
        // duplicate found
        String firstFieldName = valuesToFirstFieldName.get(values);
        firstFieldNameToDuplicates.put(firstFieldName, fieldName);
      } else {
        valuesToFirstFieldName.put(values, fieldName);
      }
    });
    return firstFieldNameToDuplicates;
  }

  /* Drop a whole group of duplicate fields if any member is dropped based on name,
     otherwise keep only the best ranked field of the group */
  public static List<String> dropDuplicates(
      ListMultimap<String, String> firstFieldNameToDuplicates,
      List<String> fieldsToDrop, List<String> fieldsToDropBasedOnName) {

    // group is the multimap's live list, so adding firstFieldName also changes the caller's
    // multimap and places the first field last in the group.
    for (String firstFieldName : firstFieldNameToDuplicates.keySet()) {
      List<String> group = firstFieldNameToDuplicates.get(firstFieldName);
      group.add(firstFieldName);

      Sets.SetView<String> groupMembersToDropBasedOnName = Sets.intersection(
          Sets.newHashSet(group), Sets.newHashSet(fieldsToDropBasedOnName));
      // If any member was dropped by name, every member is dropped, including the one that would
      // otherwise have been kept.
      if (!groupMembersToDropBasedOnName.isEmpty()) {
        fieldsToDrop.addAll(group);
      } else {
        // Keep the field with the highest rank and drop the rest
        int idxToKeep = getBestFieldIndex(group);
        // remove(int) removes by position; e.g. group [hostname, application, app] keeps
        // application and drops the other two. Names already in fieldsToDrop may be added again.
        group.remove(idxToKeep);
        fieldsToDrop.addAll(group);
      }
    }
    return fieldsToDrop;
  }

  /**
   * Returns the first top-ranked member at once; otherwise the last second-ranked member, or 0
   * when no member is ranked.
   */
  private static int getBestFieldIndex(List<String> group) {
    int idxToKeep = 0;
    for (int i = 0; i < group.size(); i++) {
      String fieldName = group.get(i);
      if (FieldRanker.isTopRankedField(fieldName)) {
        return i;
      } else if (FieldRanker.isSecondRankedField(fieldName)) {
        idxToKeep = i;
      }
    }
    return idxToKeep;
  }

  /* Identify a list of fields to drop based on name and on characteristics like cardinality
     and missing data.
  */
  public static Map<String, List<String>> identifyFieldsToDrop(
      ListMultimap<String, String> fields,
      FieldSelectorConfig config, int numEvents
  ) {
    List<String> fieldsToDrop = new ArrayList<>();
    List<String> fieldsForNER = new ArrayList<>();
    List<String> fieldsToDropBasedOnMissingValue = new ArrayList<>();
    List<String> fieldsToDropBasedOnCardinality = new ArrayList<>();
    // Copied so that the name-based additions below leave the config's list unchanged.
    List<String> fieldsToDropBasedOnName = new ArrayList<>(config.namesToDrop);
    Map<String, List<String>> fieldsDropMap = new HashMap<>();

    SourcetypeFieldIdentifier.getSourcetypeField(fields);

    // The else-if chain checks the reasons in this order and stops at the first match, so a mostly
    // missing field is never also counted for cardinality. NER candidates also go on the name list
    // so that their original fields are dropped.
    for (String fieldName : fields.keySet()) {
      List<String> searchTermsForNER = config.searchTermsForAiFields;
      if (config.addAiFields
          && shouldIncludeFieldForNERAndDropBasedOnName(fieldName, searchTermsForNER)) {
        fieldsToDropBasedOnName.add(fieldName);
        fieldsForNER.add(fieldName);
      } else if (shouldDropFieldByMissingValue(fields, fieldName, numEvents)) {
        fieldsToDropBasedOnMissingValue.add(fieldName);
      } else if (shouldDropFieldByCardinality(fields, fieldName, numEvents)) {
        fieldsToDropBasedOnCardinality.add(fieldName);
      } else if (shouldDropFieldbyPrefix(config.prefixesToDrop, fieldName)) {
        fieldsToDropBasedOnName.add(fieldName);
      } else if (shouldDropFieldbySearchTerm(config.searchTermsToDrop, fieldName)) {
        fieldsToDropBasedOnName.add(fieldName);
      }
    }

    // The combined list is ordered by reason: name first, then missing value, then cardinality.
    fieldsToDrop.addAll(fieldsToDropBasedOnName);
    fieldsToDrop.addAll(fieldsToDropBasedOnMissingValue);
    fieldsToDrop.addAll(fieldsToDropBasedOnCardinality);

    fieldsDropMap.put(FIELDS_FOR_NER, fieldsForNER);
    fieldsDropMap.put(FIELDS_TO_DROP, fieldsToDrop);
    fieldsDropMap.put(FIELDS_TO_DROP_BASED_ON_NAME, fieldsToDropBasedOnName);

    LOGGER.debug("Fields to drop based on name: {}", fieldsToDropBasedOnName);
    LOGGER.debug("Fields to drop based on charateristics (cardinality and missing data): {}",
          fieldsToDropBasedOnMissingValue);
    LOGGER.debug("Fields to drop: " + fieldsToDrop);

    return fieldsDropMap;
  }

}
