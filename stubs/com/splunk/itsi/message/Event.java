/*
 * Stand-in for the outside Event class: one search event, field name to value.
 */
package com.splunk.itsi.message;

import java.util.Map;

public class Event {
    private final Map<String, String> event;

    public Event(Map<String, String> event) {
        this.event = event;
    }

    public Map<String, String> getEvent() {
        return event;
    }
}
