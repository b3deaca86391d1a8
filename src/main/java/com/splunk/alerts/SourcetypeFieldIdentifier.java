/*
 * Picks the field name most likely to hold a source type from a set of field names. It first looks
 * for an exact case-insensitive match against a known list of identifiers, then falls back to any
 * name containing both "source" and "type".
 */
package com.splunk.alerts;

import com.google.common.collect.ListMultimap;

import java.util.Set;

public class SourcetypeFieldIdentifier {
    /**
     * Both passes follow the set's iteration order and return the first hit. The method returns
     * null when neither pass finds a match.
     */
    private static String findSourcetypeFieldFromKeywords(Set<String> fields) {
        for (String field : fields) {
            if (Constants.SOURCE_TYPE_FIELD_IDENTIFIERS.contains(field.toLowerCase())) {
                return field;
            }
        }

        for (String field : fields) {
            String lowerFieldName = field.toLowerCase();
            if (lowerFieldName.contains(Constants.SOURCE) && lowerFieldName.contains(Constants.TYPE)) {
                return field;
            }
        }
        
        return null;
    }


    public static String getSourcetypeField(ListMultimap<String, String> fields) {
        return findSourcetypeFieldFromKeywords(fields.keySet());
    }
}
