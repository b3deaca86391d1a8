/*
 * Stand-in for the outside CsvUtils: turns chunk bodies into events and rows into CSV text.
 */
package com.splunk.itsi.utils;

import com.splunk.itsi.message.Event;
import com.splunk.itsi.search.chunk.Chunk;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class CsvUtils {

    /**
     * Reads at most batchSize rows of the chunk's body, each as an event keyed by the header.
     * options is not used: the only caller passes null.
     */
    public static List<Event> convertChunkBodyToEventList(Chunk chunk, int batchSize, Object options)
            throws IOException {
        Iterator<CSVRecord> records = chunk.getRecords();
        List<Event> events = new ArrayList<>();
        while (events.size() < batchSize && records.hasNext()) {
            events.add(new Event(records.next().toMap()));
        }
        return events;
    }

    /**
     * The header holds the keys in first-seen order; a row lacking a key gets an empty cell.
     */
    public static String convertMapListToString(List<Map<String, Object>> rows) throws IOException {
        Set<String> header = new LinkedHashSet<>();
        rows.forEach(row -> header.addAll(row.keySet()));
        StringWriter text = new StringWriter();
        CSVFormat format = CSVFormat.DEFAULT.builder().setHeader(header.toArray(new String[0]))
                .setRecordSeparator('\n').get();
        try (CSVPrinter printer = new CSVPrinter(text, format)) {
            for (Map<String, Object> row : rows) {
                List<Object> cells = new ArrayList<>();
                header.forEach(key -> cells.add(row.get(key)));
                printer.printRecord(cells);
            }
        }
        return text.toString();
    }
}
