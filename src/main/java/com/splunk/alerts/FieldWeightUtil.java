/*
 * Turns an ordered list of field lists into per-field weights, giving fields in earlier lists
 * higher weights.
 */
package com.splunk.alerts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldWeightUtil {
    public static Map<String, Double> computeFieldWeights(List<List<String>> fieldsList) {
        Map<String, Double> fieldWeights = new HashMap<>();
        double weight = 5.0;
        
        // Walks the lists from last to first, adding 5 after each list. For three lists, the third
        // gets 5, the second 10 and the first 15. A field that appears in several lists keeps the
        // weight of the earliest list, because that list is written last.
        for (int i = fieldsList.size() - 1; i >= 0; i--) {
            List<String> fields = fieldsList.get(i);
            for (String field : fields) {
                fieldWeights.put(field, weight);
            }
            weight += 5.0;
        }
        return fieldWeights;
    }
}
