/*
 * Two values of one type, such as the match and mismatch amounts of a MergeList comparison.
 */
package com.splunk.alerts.alertCorrelation.util;

public class Pair<T> {
    private final T first;
    private final T second;

    public Pair(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }
}
