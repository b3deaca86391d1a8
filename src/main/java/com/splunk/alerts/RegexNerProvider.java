/*
 * Finds entity-like substrings (addresses, URLs, paths, IDs, compound words, long digit runs) in a
 * text value, using an ordered table of named regular expressions. Each match is recorded under
 * its pattern name. Every occurrence of the match is then replaced in a working copy by a
 * bracketed lowercase tag, so later patterns cannot claim the same text.
 */
package com.splunk.alerts;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexNerProvider {
    /**
     * Insertion order matters here, because extract applies the patterns in this order. An earlier
     * pattern consumes text before the broader patterns further down can see it.
     */
    private static final Map<String, Pattern> REGEXES = new LinkedHashMap<String, Pattern>() {
        {
            put("IP", Pattern.compile("\\b\\d{1,3}(?:\\.\\d{1,3}){3}\\b"));
            put("CICS", Pattern.compile("\\b\\w{4} on CICS\\b"));
            put("FilesOn", Pattern.compile("Files on \\b\\w{4}\\b"));
            put("OnPort", Pattern.compile("[^\\s]+ on port \\d{3,4}"));
            put("IIS", Pattern.compile("IIS - ([\\w.-]+(?:_\\w*)+\\([a-zA-Z0-9]{6}\\))"));

            put("AWS_ID", Pattern.compile("i-[a-f0-9]+_us-(east|west)-\\d+_\\d{12}"));
            put("URL", Pattern.compile("https?://[a-zA-Z0-9._!~*'();:@&=+$,/?%#-]+|[a-zA-Z0-9._!-]+\\.[a-zA-Z0-9._!-]+\\.[a-zA-Z]{2,}(?:/[a-zA-Z0-9._/?#=&%-]*)?(?<!\\.id)"));
            put("DIR",Pattern.compile("/[a-zA-Z0-9_-]*[a-zA-Z]+[a-zA-Z0-9_-]*(?:/[a-zA-Z0-9_-]*[a-zA-Z]+[a-zA-Z0-9_-]*)+"));
            put("CompoundWord", Pattern.compile(
                "\\b(?:" +
                "((?=[A-Za-z0-9_.-]*[a-z])" +
                "(?=[A-Za-z0-9_.-]*[A-Z])" +
                "(?=[A-Za-z0-9_.-]*[_.\\-]))|" +
                "((?=(?:[A-Za-z0-9]*[A-Z]){2})" +
                "(?=[A-Za-z0-9]*[a-z]))" +
                ")[A-Za-z0-9_.-]+\\b"));
            put("LowercaseCompoundWord", Pattern.compile(
                "\\b(?![_.\\-])" +
                "(?=[a-z0-9_.\\-]*[a-z])" +
                "(?=[a-z0-9_.\\-]*[_.\\-\\d])" +
                "[a-z0-9](?:[a-z0-9_.\\-]*[a-z0-9])?" +
                "\\b(?![_.\\-])"));
            put("UppercaseCompoundWord", Pattern.compile(
                "\\b(?![_.\\-])" +
                "(?=[A-Z0-9_.\\-]*[A-Z])" +
                "(?=[A-Z0-9_.\\-]*[_.\\-\\d])" +
                "[A-Z0-9](?:[A-Z0-9_.\\-]*[A-Z0-9])?" +
                "\\b(?![_.\\-])"));
            put("ID", Pattern.compile("(?:ami|i)-[a-f0-9]{8,17}|(?:[a-zA-Z0-9]+-){5,}[a-zA-Z0-9]+|[a-zA-Z0-9]*\\d[a-zA-Z0-9-]{15,}|[a-zA-Z0-9]*\\d[a-zA-Z0-9]{15,}"));
            put("Digits", Pattern.compile("\\d{12,}"));

        }
    };

    /**
     * Returns a multimap from pattern name to matched strings, in match order. The caller's string
     * is never changed, since only the local working copy is reassigned.
     */
    public static ListMultimap<String, String> extract(String fieldValue) {
        String fieldValueCopy = fieldValue;
        ListMultimap<String, String> extractedFields = ArrayListMultimap.create();

        for (Map.Entry<String, Pattern> e : REGEXES.entrySet()) {
            String aiFieldName = e.getKey();
            Pattern regex = e.getValue();
            // The matcher stays bound to the string it was created with. All matches for this
            // pattern are therefore still found even after the working copy is reassigned below.
            Matcher m = regex.matcher(fieldValueCopy);
            while (m.find()) {
                String s = m.group();
                extractedFields.put(aiFieldName, s);
                fieldValueCopy = fieldValueCopy.replace(s, "[" + aiFieldName.toLowerCase() + "]");
            }
        }
        return extractedFields;
    }
}
