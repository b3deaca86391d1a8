/*
 * Holds its own copy of a list of strings as one wildcard unit. Equality and hashing go by that
 * list, while the printed form is always the same symbol whatever the elements are.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fundamental "string"-like building block of a Group.
 * Contains the concrete strings it stands for (held in this.elements)
 */
public class Wildcard {
    private final List<String> elements = new ArrayList<>();

    private static final String SYMBOL = "§";

    public Wildcard(List<String> elements) {
        // In other words, leave elements empty if we add a null list
        if (elements != null) {
            // Copied into a private ArrayList, so later changes to the caller's list do not reach
            // this wildcard; a null list and an empty list give equal wildcards.
            this.elements.addAll(elements);
        }
    }

    @Override
    public String toString() {
        return SYMBOL;
    }

    /**
     *
     * @return list of strings which the current wildcard consists of
     */
    public List<String> getElements() {
        // Returns the internal list itself. Changing it changes equals and hashCode, so mutate it
        // only while the wildcard is not a key in a hash-based collection.
        return elements;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Wildcard)) return false;
        Wildcard wildcard = (Wildcard) o;
        // List equality is order-sensitive: [a, b] and [b, a] are different wildcards.
        return Objects.equals(elements, wildcard.elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elements);
    }
}
