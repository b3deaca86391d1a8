/*
 * Stand-in for the outside SearchType: the command type named in the getinfo answer.
 */
package com.splunk.itsi.search.chunk;

public enum SearchType {
    EVENTS;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
