/*
 * Runs FieldSelector end to end on chunked input and decodes its answer. The answer is one CSV row
 * whose selected_fields column holds FieldSelectorResult as JSON. The checks cover the tiers, the
 * field count, the dropped fields and the NER values, plus the reply to input with a header and no
 * rows.
 */
package com.splunk.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;

class FieldSelectorTest {

  /**
   * Runs the command on in-memory streams and splits everything it wrote into {metadata, body}
   * chunks.
   */
  private static List<String[]> run(byte[] in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new FieldSelector(new EventManager(new ByteArrayInputStream(in), out)).execute();
    return Chunks.parse(out.toByteArray());
  }

  @Test
  @SuppressWarnings("unchecked")
  void sampleSearchIsAnsweredWithRankedFields() throws Exception {
    // The path is relative, so it is resolved against the working directory the tests run in.
    List<String[]> chunks = run(Files.readAllBytes(Path.of("stubs/sample_search.chunked")));

    // Three chunks are expected: the handshake reply, one other chunk, and the finished chunk with
    // the result row.
    assertEquals(3, chunks.size());
    String[] last = chunks.get(2);
    assertEquals("{\"finished\":true}", last[0]);
    List<CSVRecord> rows = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).get()
        .parse(new StringReader(last[1])).getRecords();
    assertEquals(1, rows.size());
    FieldSelectorResult result = new ObjectMapper()
        .readValue(rows.get(0).get("selected_fields"), FieldSelectorResult.class);

    assertEquals(8, result.numEvents);
    List<List<String>> tiers = result.fieldsList;
    // Four tiers are expected: application, then host, then the three AI fields, then status and
    // region.
    assertEquals(4, tiers.size());
    assertEquals(List.of("application"), tiers.get(0));
    assertEquals(List.of("host"), tiers.get(1));
    assertEquals(Set.of("itsi_ai_ip", "itsi_ai_url", "itsi_ai_dir"), new HashSet<>(tiers.get(2)));
    assertEquals(Set.of("status", "region"), new HashSet<>(tiers.get(3)));
    // 1 + 1 + 3 + 2 gives 7 distinct names.
    assertEquals(7, result.numFields);
    // "message" feeds NER but is itself dropped, so it appears in no tier, like the other dropped
    // names.
    for (String dropped : List.of("_time", "event_id", "primary_app_group", "severity",
        "request_id", "owner", "message")) {
      assertFalse(tiers.stream().anyMatch(tier -> tier.contains(dropped)), dropped);
    }
    assertEquals(List.of("10.0.0.5", "10.0.0.6", "10.0.1.12", "10.0.0.5", "10.0.0.7"),
        result.aiFieldsMap.get("itsi_ai_ip"));
    assertTrue(result.aiFieldsMap.get("itsi_ai_url").contains("https://pay.example.com/api"));
    assertTrue(result.aiFieldsMap.get("itsi_ai_dir").contains("/data/payments/ledger"));
  }

  @Test
  void headerOnlyInputIsAnsweredWithAnEmptyFinishedChunk() throws Exception {
    List<String[]> chunks = run(Chunks.concat(
        Chunks.chunk("{\"action\":\"getinfo\",\"searchinfo\":{\"args\":[]}}", ""),
        Chunks.chunk("{\"action\":\"execute\",\"finished\":true}", "host,message\n")));

    // Only the handshake reply and an empty finished chunk are written. No CSV row is sent at all.
    assertEquals(2, chunks.size());
    assertEquals("{\"finished\":true}", chunks.get(1)[0]);
    assertEquals("", chunks.get(1)[1]);
  }
}
