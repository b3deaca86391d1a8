/*
 * Stand-in for the outside Chunk: the body of one execute chunk, a CSV text whose first line is
 * the header. The rows are parsed once, on first use, so every batch of the chunk shares the
 * header; reading is finished when no row is left.
 */
package com.splunk.itsi.search.chunk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class Chunk {
    private final InputStream body;
    private Iterator<CSVRecord> records;

    public Chunk(byte[] body) {
        this.body = new ByteArrayInputStream(body);
    }

    public InputStream getInputStream() {
        return body;
    }

    public Iterator<CSVRecord> getRecords() throws IOException {
        if (records == null) {
            records = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get()
                    .parse(new InputStreamReader(body, StandardCharsets.UTF_8)).iterator();
        }
        return records;
    }

    public boolean isChunkReadingFinished() {
        return records != null && !records.hasNext();
    }
}
