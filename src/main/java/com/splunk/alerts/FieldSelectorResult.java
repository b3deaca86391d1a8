/*
 * Holds a field-selection result: two counts, a map from names to string lists, and an ordered
 * list of field lists. Jackson annotations map each public field to a snake_case JSON key.
 * convertToJson serializes the whole object and wraps the resulting text as a single row.
 */
package com.splunk.alerts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FieldSelectorResult {
    private static final Logger LOGGER = LogManager.getLogger(FieldSelector.class);

    @JsonProperty("num_fields")
    public int numFields;

    @JsonProperty("num_events")
    public int numEvents;

    @JsonProperty("ai_fields_map")
    public Map<String, List<String>> aiFieldsMap;

    @JsonProperty("fields_list")
    public List<List<String>> fieldsList;

    @JsonCreator
    public FieldSelectorResult() {
    }

    public FieldSelectorResult(int numFields, int numEvents, Map<String, List<String>> aiFieldsMap, List<List<String>> fieldsList) {
        this.numFields = numFields;
        this.numEvents = numEvents;
        this.aiFieldsMap = aiFieldsMap;
        this.fieldsList = fieldsList;
    }

    /**
     * Builds a new ObjectMapper on every call. It returns a one-element list whose only map holds
     * the serialized JSON under "selected_fields". If serialization throws, the error is logged
     * and the row is still returned, holding the string's initial value.
     */
    public List<Map<String, Object>> convertToJson() {
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString = ""; 

        try {
            jsonString = objectMapper.writeValueAsString(this);
        } catch (Exception e) {
            LOGGER.error("Error converting object to JSON string: ", e);
        }

        Map<String, Object> dataMap = new HashMap<>();
        // The value is the JSON text itself, not a nested map, so a consumer must parse it again.
        dataMap.put(Constants.SELECTED_FIELDS, jsonString);
        
        List<Map<String, Object>> jsonDataList = new ArrayList<>();
        jsonDataList.add(dataMap);
        return jsonDataList;
    }
    
}
