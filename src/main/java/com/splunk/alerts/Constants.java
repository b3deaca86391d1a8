/*
 * Shared constant values for the alert field-selection and correlation code: field names read from
 * events, keys of the maps passed between FieldFilter, FieldRanker and FieldSelector, keywords
 * that drive field ranking, labels, config file names and numeric bounds. Every member is static
 * and final, so other classes import single values statically and never create an instance.
 */
package com.splunk.alerts;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class Constants {

  public static final String AFFECTED_ENTITY = "affected_entity";
  public static final String AI_FIELDS_PREFIX = "itsi_ai_";
  public static final String SELECTED_FIELDS = "selected_fields";
  public static final String EMPTY_FIELD_VALUE = "";

  public static final String ITSI_GROUP_ID_FIELD = "itsi_group_id";
  public static final String FIELDS_MATCHING = "itsi_aice_fields_matched";
  public static final String FIELDS_MISMATCHING = "itsi_aice_fields_not_matched";
  /**
   * Passed by EventManager to CsvUtils.convertChunkBodyToEventList as the number of events read
   * per batch from a chunk body.
   */
  public static final int EVENT_BATCH_SIZE = 100;
  public static final String APP_NAME = "SA-ITSI-AlertCorrelation";
  public static final String LABEL_OUTSIDE = "O";
  public static final String LABEL_BEGIN_ENTITY = "B-ENTITY";
  public static final String LABEL_INSIDE_ENTITY = "I-ENTITY";
  public static final String SUBWORD_PREFIX = "##";
  public static final String GROUP_ID_KEY = "groupId";
  public static final String IS_REPRESENTATIVE_KEY = "isRepresentative";
  public static final String TRUE_STRING = "true";
  public static final String FALSE_STRING = "false";

  public static final String RANKED_FIELDS = "rankedfields";

  public static final String POLICY = "episodeinformation";

  public static final String EVENT_ID = "event_id";

  public static final String PERCENT = "%";
  public static final String TITLE = "title";
  public static final String ITSI_NOTABLE_TITLE = "itsiNotableTitle";
  public static final String DESCRIPTION = "description";
  public static final String ITSI_DESCRIPTION = "itsiDescription";
  public static final String SEVERITY = "severity";
  public static final String STATUS = "status";
  public static final String OWNER = "owner";
  /**
   * Percent-wrapped placeholder names; both match FIELD_REPLACEMENT_PATTERN below, whose character
   * class allows word characters and dots.
   */
  public static final String LOWEST_SEVERITY = "%lowest_severity%";
  public static final String HIGHEST_SEVERITY = "%highest_severity%";

  public static final String TIME_FIELD = "_time";
  public static final String ORIG_TIME_FIELD = "orig_time";
  public static final String DEFAULT_TIME = "0.0";

  // e.g. %application%
  public static final Pattern FIELD_REPLACEMENT_PATTERN = Pattern.compile("%[\\w.]+%");

  public static final String ALERT_CORRELATION_CONFIG_FILENAME = "alert_correlation_config.yaml";
  public static final String FIELD_SELECTION_CONFIG_FILENAME = "field_selection_config.yaml";
  public static final String SIMILARITY_STRATEGY_BAG = "bag";
  public static final String SIMILARITY_STRATEGY_BEST = "best";
  public static final double MAX_SIMILARITY_SCORE = 1.0;
  public static final double MIN_SIMILARITY_SCORE = 0.0;
  public static final double DEFAULT_FIELD_WEIGHT = 1.0;

  public static final Integer MAX_GROUPS_PER_META_ALERT = 100;

  public static final String ETC = "etc";
  public static final String APPS = "apps";
  /**
   * Built with the platform separator, e.g. etc/apps/SA-ITSI-AlertCorrelation on Unix-like
   * systems; the path is relative and is not anchored to any base directory here.
   */
  public static final String APP_BASE_PATH = Paths.get(ETC, APPS, APP_NAME).toString();

  /**
   * Keys of the map returned by FieldFilter.identifyFieldsToDrop and read back in
   * FieldSelector.selectAndRankFields.
   */
  public static final String FIELDS_TO_DROP = "fieldsToDrop";
  public static final String FIELDS_TO_DROP_BASED_ON_NAME = "fieldsToDropBasedOnName";
  /**
   * Keys of the map built by FieldRanker.rankFields for its two tiers.
   */
  public static final String TOP_RANKED_FIELDS = "topRankedFields";
  public static final String SECOND_RANKED_FIELDS = "secondRankedFields";
  public static final String FIELDS_FOR_NER = "fieldsForNER";

  // Keywords of top-ranked fields
  public static final String APPLICATION = "application";
  /**
   * FieldRanker matches these keywords as substrings of the lowercased field name, so service_name
   * counts as top-ranked; only ENTITY_NAME must match exactly.
   */
  public static final String SERVICE = "service";
  public static final String ENTITY_NAME = "entity_name";
  // Keywords of second-ranked fields
  public static final String HOST = "host";
  /**
   * Also matched as substrings, so hostname, orig_source and src_ip are all second-ranked.
   */
  public static final String SOURCE = "source";
  public static final String SRC = "src";

  /**
   * ENTITY_TITLE and the two prefixes below mark fields that FieldFilter never sends to NER, even
   * when a search term matches their name.
   */
  public static final String ENTITY_TITLE = "entity_title";

  public static final String DRILLDOWN_ = "drilldown_";
  public static final String ORIG_ = "orig_";

  public static final String TYPE = "type";
  public static final Set<String> SOURCE_TYPE_FIELD_IDENTIFIERS =
      new HashSet<>(Arrays.asList("sourcetype", "source_type", "orig_sourcetype"));
  public static final String AI_TELEMETRY_LOGGER_PREFIX = "itsi_ai_telemetry";

}
