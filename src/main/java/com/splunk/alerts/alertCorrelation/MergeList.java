/*
 * An ordered list of strings that ignores duplicates, with bracketed printing and list-based
 * equality. It can also be converted to a Wildcard.
 */
package com.splunk.alerts.alertCorrelation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MergeList {
    private final List<String> elements;
    private static final String SYMBOL = "[]";

    public MergeList(List<String> elements) {
        // Copies the input so later changes to the caller's list have no effect here. A null input
        // gives an empty list.
        this.elements = new ArrayList<>();
        if (elements != null) {
            this.elements.addAll(elements);
        }
    }

    /**
     * Keeps the first occurrence and its position. contains is a linear scan, so each add costs
     * O(n).
     */
    public void add(String element) {
        if (!elements.contains(element)) {
            elements.add(element);
        }
    }

    public List<String> getElements() {
        // Returns the live internal list. Adding through it bypasses the duplicate check.
        return elements;
    }

    public int size() {
        return elements.size();
    }

    public Wildcard toWildcard() {
        return new Wildcard(elements);
    }

    @Override
    public String toString() {
        // Builds text such as "[a, b]", or "[]" when the list is empty, from the two characters of
        // SYMBOL.
        StringBuilder res = new StringBuilder(SYMBOL.charAt(0) + "");
        for (String element : elements) {
            res.append(element.toString())
                    .append(", ");
        }
        // Remove trailing comma + space if present
        if (!elements.isEmpty()) {
            res.setLength(res.length() - 2);
        }
        res.append(SYMBOL.charAt(1));
        return res.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MergeList)) return false;
        MergeList mergeList = (MergeList) o;
        // Order matters, so [a, b] is not equal to [b, a].
        return Objects.equals(elements, mergeList.elements);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elements);
    }
}
