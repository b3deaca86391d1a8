/*
 * Orders the fields that survive filtering into tiers for output. rankFields sorts kept field
 * names into top and second tiers by keyword. getRanking then removes dropped fields from the
 * multimap, adds the AI field names from AlertEnricher as a third tier, and pads with unranked
 * fields up to the configured maximum. It returns a FieldSelectorResult built from the tiers, the
 * AI field values and the count of distinct fields.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.APPLICATION;
import static com.splunk.alerts.Constants.ENTITY_NAME;
import static com.splunk.alerts.Constants.HOST;
import static com.splunk.alerts.Constants.SECOND_RANKED_FIELDS;
import static com.splunk.alerts.Constants.SERVICE;
import static com.splunk.alerts.Constants.SOURCE;
import static com.splunk.alerts.Constants.SRC;
import static com.splunk.alerts.Constants.TOP_RANKED_FIELDS;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;
import com.splunk.alerts.alertCorrelation.config.FieldSelectorConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FieldRanker {

  private static final Logger LOGGER = LogManager.getLogger(FieldRanker.class);

  // Top-ranked fields contain these keywords or are the entity name
  public static boolean isTopRankedField(String fieldName) {
    // Matches ignore case and may sit anywhere in the name, e.g. service_name or MyApplication;
    // entity_name must match exactly.
    return (fieldName.toLowerCase().contains(APPLICATION) ||
      fieldName.toLowerCase().contains(SERVICE) ||
      fieldName.equals(ENTITY_NAME));
  }

  public static boolean isSecondRankedField(String fieldName) {
    // Also a substring match on the lowercased name, e.g. hostname, orig_source or src_ip; a name
    // can satisfy both this and isTopRankedField.
    return (fieldName.toLowerCase().contains(HOST) || fieldName.toLowerCase().contains(SOURCE) ||
      fieldName.toLowerCase().contains(SRC));
  }

  public static Map<String, List<String>> rankFields(Set<String> fields,
      List<String> fieldsToDrop) {
    Map<String, List<String>> rankedMap = new HashMap<>();
    List<String> topRankedFields = new ArrayList<>();
    List<String> secondRankedFields = new ArrayList<>();

    for (String fieldName : fields) {
      // A field matching both keyword sets lands in both tiers, e.g. host_service.
      if (!fieldsToDrop.contains(fieldName)) {
        if (isTopRankedField(fieldName) && !fieldsToDrop.contains(fieldName)) {
          topRankedFields.add(fieldName);
        }
        if (isSecondRankedField(fieldName) && !fieldsToDrop.contains(fieldName)) {
          secondRankedFields.add(fieldName);
        }
      }
    }

    LOGGER.debug("topRankedFields: " + topRankedFields);
    LOGGER.debug("secondRankedFields: " + secondRankedFields);

    rankedMap.put(TOP_RANKED_FIELDS, topRankedFields);
    rankedMap.put(SECOND_RANKED_FIELDS, secondRankedFields);
    return rankedMap;
  }

  public static FieldSelectorResult getRanking(List<String> fieldsForNER,
      List<String> fieldsToDrop, FieldSelectorConfig config,
      ListMultimap<String, String> fields, int numEvents
  ) {
    Map<String, List<String>> rankMap = rankFields(fields.keySet(), fieldsToDrop);
    List<String> topRankedFields = rankMap.get(TOP_RANKED_FIELDS);
    List<String> secondRankedFields = rankMap.get(SECOND_RANKED_FIELDS);
    // AI fields are read before the removal below, so the NER source fields, which are on the drop
    // list, can still supply their values.
    ListMultimap<String, String> aiFields = AlertEnricher.getAiFields(config.addAiFields, fields,
        fieldsForNER);

    LOGGER.debug("Fields to drop:" + fieldsToDrop);
    // Removing keys through keySet deletes all of their values and changes the caller's multimap.
    fields.keySet().removeAll(fieldsToDrop);
    LOGGER.debug("Fields remaining: " + fields.keySet());

    List<List<String>> rankedFields = new ArrayList<>();
    rankedFields = addTopRankedAndAIFields(rankedFields, topRankedFields, secondRankedFields,
        aiFields);

    // Unranked fields keep the multimap's key order; AI field names are not subtracted here.
    List<String> otherFields = new ArrayList<>(fields.keySet());
    otherFields.removeAll(topRankedFields);
    otherFields.removeAll(secondRankedFields);

    // Counts distinct names, so a field in two tiers counts once; e.g. with maxFields 10 and 4
    // ranked names, at most 6 unranked fields are appended.
    int numFieldsSoFar = (int) rankedFields.stream().flatMap(List::stream).distinct().count();
    if (!otherFields.isEmpty() && numFieldsSoFar < config.maxFields) {
      List<String> firstNOtherFields = otherFields.stream()
          .limit(config.maxFields - numFieldsSoFar)
          .collect(Collectors.toList());
      rankedFields.add(firstNOtherFields);
    }

    int numFields = (int) rankedFields.stream().flatMap(List::stream).distinct().count();
    return new FieldSelectorResult(numFields, numEvents,
        Multimaps.asMap(aiFields), rankedFields
    );
  }

  private static List<List<String>> addTopRankedAndAIFields(List<List<String>> rankedFields,
      List<String> topRankedFields,
      List<String> secondRankedFields, ListMultimap<String, String> aiFields) {
    // Empty tiers are skipped, so tier positions vary: with no top-ranked fields the second tier
    // comes first.
    if (!topRankedFields.isEmpty()) {
      rankedFields.add(topRankedFields);
    }
    if (!secondRankedFields.isEmpty()) {
      rankedFields.add(secondRankedFields);
    }
    if (!aiFields.keySet().isEmpty()) {
      rankedFields.add(new ArrayList<>(aiFields.keySet()));
    }
    return rankedFields;
  }
}
