/*
 * Merges many alert data maps into one summary map: keys held by enough inputs are kept, each with
 * a MergeList of its frequent values or a Wildcard when the values can't be narrowed. Key counts
 * are gathered first, then each kept key is scanned across the inputs holding it. Values must be
 * Wildcard, MergeList or String, as anything else fails the String cast.
 */
package com.splunk.alerts.alertCorrelation.util;

import static com.splunk.alerts.Constants.EVENT_ID;

import com.splunk.alerts.alertCorrelation.MergeList;
import com.splunk.alerts.alertCorrelation.Wildcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertMergeUtil {
    public static Map<String, Object> mergeAlertData(List<Map<String,Object>> alertDataList, int maxValLimit, double minKeyOccurrence, double minValOccurrence) {
        List<String> keysList = new ArrayList<>();
        Map<String, Integer> keyCounts = new HashMap<String, Integer>();

        // Each alert adds its key set once, so a count is the number of alerts holding the key;
        // event_id is never counted and so never merged.
        for (Map<String,Object> alert : alertDataList) {
            keysList.addAll(alert.keySet());
        }
        for (String key : keysList) {
            if (!key.equals(EVENT_ID)) {
                keyCounts.put(key, keyCounts.getOrDefault(key, 0) + 1);
            }
        }
        Map<String,Object> mergedAlert = new HashMap<String, Object>();
        for (Map.Entry<String, Integer> entry : keyCounts.entrySet()) {
            String key = entry.getKey();
            List<String> values = new ArrayList<>();
            List<String> valuesUnique = new ArrayList<>();
            List<Integer> valuesFreq = new ArrayList<>();
            boolean setWildcard = false;
    
            int numOccurrences = entry.getValue();
            // E.g. a key in 2 of 3 alerts gives 0.667 and is kept when minKeyOccurrence is 0.5;
            // rarer keys are dropped. An empty input has no keys, so this division is never
            // reached and the result is empty.
            if (((double) numOccurrences / alertDataList.size()) >= minKeyOccurrence) {
                for (Map<String,Object> alert : alertDataList) {
                    if (!alert.containsKey(key)) {
                        continue;
                    }
                    Object v = alert.get(key);
                    if (v instanceof Wildcard) {
                        setWildcard = true;
                        break;
                    } else if (v instanceof MergeList) {
                        MergeList vMergeList = (MergeList) v;
                        // Each MergeList element counts separately, so frequencies are shares of
                        // all collected values, not of alerts.
                        values.addAll(vMergeList.getElements());
                        for (String mergeListValue : vMergeList.getElements()) {
                            if (!valuesUnique.contains(mergeListValue)) {
                                valuesUnique.add(mergeListValue);
                                valuesFreq.add(1);
                            } else {
                                int i = valuesUnique.indexOf(mergeListValue);
                                valuesFreq.set(i, valuesFreq.get(i) + 1);
                            }
                        }
                    } else {
                        String vStr = (String) v;
                        values.add(vStr);
                        if (!valuesUnique.contains(vStr)) {
                            valuesUnique.add(vStr);
                            valuesFreq.add(1);
                        } else {
                            int i = valuesUnique.indexOf(vStr);
                            valuesFreq.set(i, valuesFreq.get(i) + 1);
                        }
                    }
                    List<String> valuesSelect = new ArrayList<>();
                    
                    // Pruning is tested after each alert, on the running totals, once distinct
                    // values exceed maxValLimit. E.g. a,a,b,c with limit 2 and minValOccurrence
                    // 0.3 keeps only a (2/4 = 0.5; b and c are 0.25).
                    if (valuesUnique.size() <= maxValLimit) {
                        continue;
                    }

                    for (int i = 0; i < valuesUnique.size(); i++) {
                        if (((double) valuesFreq.get(i) / values.size()) >= minValOccurrence) {
                            valuesSelect.add(valuesUnique.get(i));
                        }
                    }
                    
                    // No value frequent enough, or still too many distinct ones, turns the key
                    // into a Wildcard and stops the scan.
                    if (valuesSelect.isEmpty() || valuesSelect.size() > maxValLimit) {
                        setWildcard = true;
                        break;
                    }
                }
    
                if (setWildcard) {
                    mergedAlert.put(key, new Wildcard(null));
                } else {
                    // The frequency filter applies even if maxValLimit was never exceeded, so rare
                    // values are dropped in every case; if none is left the key is a Wildcard.
                    List<String> valuesSelect = new ArrayList<>();
                    for (int i = 0; i < valuesUnique.size(); i++) {
                        if (((double) valuesFreq.get(i) / values.size()) >= minValOccurrence) {
                            valuesSelect.add(valuesUnique.get(i));
                        }
                    }
                    mergedAlert.put(key, valuesSelect.isEmpty() ? new Wildcard(null) : new MergeList(valuesSelect));
                }
            }
        }
        return mergedAlert;
    }
}
