/*
 * Stand-in for the outside EventManagementArg: the command's name=value arguments as a map.
 */
package com.splunk.itsi.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EventManagementArg {
    private final Map<String, Object> eventMngArgs = new LinkedHashMap<>();

    /**
     * Splits each argument at the separator into at most limit parts; the first part is the name
     * and the rest the value, null when the argument holds no separator.
     */
    public EventManagementArg(List<String> args, String separator, int limit) {
        for (String arg : args) {
            String[] parts = arg.split(Pattern.quote(separator), limit);
            eventMngArgs.put(parts[0], parts.length > 1 ? parts[1] : null);
        }
    }

    public Map<String, Object> getEventMngArgs() {
        return eventMngArgs;
    }
}
