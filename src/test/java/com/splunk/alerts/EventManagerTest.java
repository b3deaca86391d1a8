/*
 * Drives EventManager over in-memory streams: a getinfo chunk carrying the command arguments, then
 * execute chunks of CSV. The first test checks that arguments are parsed, that events from two
 * chunks are gathered in order, and which chunks are written back. The second checks that input
 * ending before a chunk marked finished raises EndOfIOStream.
 */
package com.splunk.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.splunk.itsi.message.Event;
import com.splunk.itsi.search.chunk.EndOfIOStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;

class EventManagerTest {

  /**
   * "filter=a=b" expects the value to be everything after the first '=', so the test reads back
   * "a=b".
   */
  private static final byte[] GETINFO = Chunks.chunk(
      "{\"action\":\"getinfo\",\"searchinfo\":{\"args\":[\"namespace=alerts\",\"filter=a=b\"]}}", "");

  @Test
  void handshakeArgumentsEventsAcrossChunksAndBatchesAndReplies() throws Exception {
    // The 150 rows here plus the single row of the first execute chunk make 151 events. The
    // message is quoted because it holds a comma.
    StringBuilder bigBody = new StringBuilder("host,message\n");
    for (int i = 0; i < 150; i++) {
      bigBody.append("web-").append(i).append(",\"slow, again\"\n");
    }
    byte[] in = Chunks.concat(GETINFO,
        Chunks.chunk("{\"action\":\"execute\",\"finished\":false}", "host,message\ndb-1,down\n"),
        Chunks.chunk("{\"action\":\"execute\",\"finished\":true}", bigBody.toString()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EventManager eventManager = new EventManager(new ByteArrayInputStream(in), out);

    eventManager.performHandshake();
    assertEquals("alerts", eventManager.getCommandArgumentValue("namespace"));
    assertEquals("a=b", eventManager.getCommandArgumentValue("filter"));

    List<Event> events = eventManager.getEvents();
    // This gives 1 + 150 events.
    assertEquals(151, events.size());
    assertEquals(Map.of("host", "db-1", "message", "down"), events.get(0).getEvent());
    // Index 150 is the last row, web-149. CSV parsing has stripped its quotes but kept the comma.
    assertEquals(Map.of("host", "web-149", "message", "slow, again"), events.get(150).getEvent());

    Map<String, Object> row = new LinkedHashMap<>();
    row.put("selected_fields", "{\"a\":[\"x\",\"y\"]}");
    eventManager.sendChunkToSplunk(List.of(row), true);

    // The test expects three chunks in order: the handshake reply of type events, a finished:false
    // chunk with an empty body, and the finished:true chunk carrying the row.
    List<String[]> chunks = Chunks.parse(out.toByteArray());
    assertEquals(3, chunks.size());
    assertEquals("{\"type\":\"events\"}", chunks.get(0)[0]);
    assertEquals("{\"finished\":false}", chunks.get(1)[0]);
    assertEquals("", chunks.get(1)[1]);
    assertEquals("{\"finished\":true}", chunks.get(2)[0]);
    // The body is parsed as CSV with a header line. The JSON value, which contains quotes and
    // commas, must come back unchanged after CSV quoting.
    List<CSVRecord> records = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true)
        .get().parse(new StringReader(chunks.get(2)[1])).getRecords();
    assertEquals(1, records.size());
    assertEquals("{\"a\":[\"x\",\"y\"]}", records.get(0).get("selected_fields"));
  }

  @Test
  void inputEndingBeforeTheFinishedChunkIsReported() throws Exception {
    byte[] in = Chunks.concat(GETINFO,
        Chunks.chunk("{\"action\":\"execute\",\"finished\":false}", "host\ndb-1\n"));
    EventManager eventManager = new EventManager(new ByteArrayInputStream(in),
        new ByteArrayOutputStream());
    eventManager.performHandshake();
    // The only execute chunk says finished:false, so getEvents reads for another chunk and runs
    // into the end of the input.
    assertThrows(EndOfIOStream.class, eventManager::getEvents);
  }
}
