/*
 * Sorts pairs by descending similarity, since the arguments to Double.compare are swapped, so the
 * best pair comes first.
 */
package com.splunk.alerts.alertCorrelation.util;

import java.util.Comparator;

public class AlertPairSimilarityResponseComparator implements Comparator<AlertPairSimilarityResponse> {
    @Override

    public int compare(AlertPairSimilarityResponse r1, AlertPairSimilarityResponse r2) {
        return Double.compare(r2.getSimilarityScore(), r1.getSimilarityScore());
    }
    
}
