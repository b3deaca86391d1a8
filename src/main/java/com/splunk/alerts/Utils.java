/*
 * Static helpers that resolve model files under the SPLUNK_HOME install directory and reshape
 * event maps. The event helpers trim an event to allowed fields, fill in missing fields, and
 * stringify values.
 */
package com.splunk.alerts;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utils {
    private static final Logger LOGGER = LogManager.getLogger(Utils.class);

    /**
     * Throws IllegalStateException rather than returning null, so the path builders below fail
     * fast when the variable is missing.
     */
    public static String getSplunkHome() {
        String splunkHome = System.getenv("SPLUNK_HOME");
        if (splunkHome == null) {
            throw new IllegalStateException("SPLUNK_HOME environment variable is not set");
        }
        return splunkHome;
    }

   public static Path getModelPath(String modelName, String modelVersion) {
        String splunkHome = getSplunkHome();
        // Produces SPLUNK_HOME/APP_BASE_PATH/bin/models/<name>/<version>/<name>.onnx. The
        // tokenizer path below shares the same directory.
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "bin", "models", modelName, modelVersion, modelName + ".onnx");
    }

    public static Path getTokenizerPath(String modelName, String modelVersion) {
        String splunkHome = getSplunkHome();
        return Paths.get(splunkHome, Constants.APP_BASE_PATH, "bin", "models", modelName, modelVersion, "tokenizer.json");
    }

    public static Map<String, Object> retainAllowedFields(Map<String, Object> event, Set<String> fields) {
        // Mutates the caller's map in place and returns that same instance. "event_id" is always
        // kept, even when it is not in the allowed set.
        event.entrySet().removeIf(entry -> !fields.contains(entry.getKey()) && !Constants.EVENT_ID.equals(entry.getKey()));
        return event;
    }

    public static Map<String, String> toStringValueMap(Map<String, Object> inputMap) {
        Map<String, String> stringMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : inputMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values stay null instead of becoming the text "null".
            stringMap.put(key, value != null ? value.toString() : null);
        }
        return stringMap;
    }

    public static void ensureRankedFieldsInitialized(Map<String, Object> event, Set<String> fields) {
        for (String field : fields) {
            // Under the Map contract, putIfAbsent also replaces a key that is mapped to null.
            // Existing non-null values are left untouched.
            event.putIfAbsent(field, "");
        }
    }

    public static String getAiFieldName(String entityType) {
        // For example, "IP" becomes "itsi_ai_ip".
        return Constants.AI_FIELDS_PREFIX + entityType.toLowerCase();
    }
}
