/*
 * Runs field selection as a standalone search command. main builds an EventManager on standard
 * input and output, and execute does the handshake, reads every event and replies once with the
 * ranked result marked finished. selectAndRankFields pivots events into a field-to-values multimap
 * and asks FieldFilter what to drop, including duplicates. It then hands the multimap to
 * FieldRanker.getRanking, which removes the dropped fields from it, so filtering must finish
 * before ranking.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.FIELDS_FOR_NER;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP;
import static com.splunk.alerts.Constants.FIELDS_TO_DROP_BASED_ON_NAME;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.splunk.alerts.alertCorrelation.config.FieldSelectorConfig;
import com.splunk.itsi.message.Event;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FieldSelector {

  private static final Logger LOGGER = LogManager.getLogger(FieldSelector.class);
  private final EventManager eventManager;

  public FieldSelector(EventManager eventManager) {
    this.eventManager = eventManager;
  }

  /**
   * Main program entry point
   */
  public static void main(String[] args) {
    FieldSelector fieldSelector = new FieldSelector(initializeEventManager());
    fieldSelector.execute();
  }

  /**
   * Initializes the EventManager
   */
  private static EventManager initializeEventManager() {
    // Failure is rethrown unchecked, so main ends before execute runs.
    try {
      return new EventManager(System.in, System.out);
    } catch (Exception e) {
      LOGGER.error("Failed to initialize EventManager: ", e);
      throw new RuntimeException("EventManager initialization failed.", e);
    }
  }

  /**
   * Executes the field selection and ranking workflow
   */
  public void execute() {
    // Errors are only logged; the streams are closed whether or not processing succeeds.
    try {
      processAlerts();
    } catch (Exception e) {
      LOGGER.error("An error occurred during the execution: ", e);
    } finally {
      Optional.ofNullable(eventManager).ifPresent(EventManager::closeStreams);
    }
  }

  /**
   * Processes alerts from the event manager
   */
  private void processAlerts() throws Exception {
    eventManager.performHandshake();
    List<Event> alertEvents = eventManager.getEvents();

    // Even with no events a final empty chunk is sent, so the stream is marked finished.
    if (alertEvents.isEmpty()) {
      LOGGER.warn("No events received for processing.");
      eventManager.sendChunkToSplunk(null, true);
      return;
    }

    FieldSelectorResult fieldSelectionResult = selectAndRankFields(alertEvents);
    List<Map<String, Object>> jsonData = fieldSelectionResult.convertToJson();
    eventManager.sendChunkToSplunk(jsonData, true);
  }

  /**
   * Values are appended per field name in event order, so a field's list lines up with the events
   * only when every event carries that field.
   */
  private static ListMultimap<String, String> transformEventsToFields(List<Event> events) {
    ListMultimap<String, String> fields = ArrayListMultimap.create();

    for (Event event : events) {
      Map<String, String> eventMap = event.getEvent();
      eventMap.forEach(fields::put);
    }
    return fields;
  }

  public static FieldSelectorResult selectAndRankFields(List<Event> events) {
    // The config is loaded again on every call.
    FieldSelectorConfig config = (FieldSelectorConfig) new FieldSelectorConfig().loadConfig();

    LOGGER.info("Processing {} events for field selection and ranking.", events.size());

    ListMultimap<String, String> fields = transformEventsToFields(events);
    Map<String, List<String>> fieldsToDropMap = FieldFilter.identifyFieldsToDrop(fields, config,
        events.size());
    List<String> fieldsToDrop = fieldsToDropMap.get(FIELDS_TO_DROP);
    List<String> fieldsToDropBasedOnName = fieldsToDropMap.get(FIELDS_TO_DROP_BASED_ON_NAME);

    // Add duplicates to fieldsToDrop
    ListMultimap<String, String> firstFieldNameToDuplicates =
        FieldFilter.identifyDuplicateColumns(fields);
    // dropDuplicates appends to and returns the same list object taken from the map.
    fieldsToDrop = FieldFilter.dropDuplicates(firstFieldNameToDuplicates, fieldsToDrop,
        fieldsToDropBasedOnName);

    return FieldRanker.getRanking(fieldsToDropMap.get(FIELDS_FOR_NER), fieldsToDrop,
                        config, fields, events.size());
  }
}
