/*
 * Derives AI fields from the values of the fields chosen for NER: every entity that
 * RegexNerProvider finds is added under the AI field name of its pattern, e.g. itsi_ai_ip.
 */
package com.splunk.alerts;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.Map;

public class AlertEnricher {

  /**
   * Returns an empty multimap when addAiFields is false. AI field names keep the order in which
   * they are first found, and each keeps its values in the order found.
   */
  public static ListMultimap<String, String> getAiFields(boolean addAiFields,
      ListMultimap<String, String> fields, List<String> fieldsForNER) {
    ListMultimap<String, String> aiFields = LinkedListMultimap.create();
    if (!addAiFields) {
      return aiFields;
    }
    for (String fieldName : fieldsForNER) {
      for (String fieldValue : fields.get(fieldName)) {
        for (Map.Entry<String, String> entity : RegexNerProvider.extract(fieldValue).entries()) {
          aiFields.put(Utils.getAiFieldName(entity.getKey()), entity.getValue());
        }
      }
    }
    return aiFields;
  }
}
