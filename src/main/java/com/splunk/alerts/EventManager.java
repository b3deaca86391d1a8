/*
 * Wraps the chunked search protocol on an input and output stream for a search command. Callers
 * run performHandshake first, which completes the handshake and parses the command arguments from
 * its metadata. They then call getEvents to collect every event across chunks, and finally
 * sendChunkToSplunk with finish set to true before closeStreams. The stream and the parsed
 * arguments are the only state these steps share.
 */
package com.splunk.alerts;

import static com.splunk.alerts.Constants.EVENT_BATCH_SIZE;

import com.splunk.itsi.message.Event;
import com.splunk.itsi.search.chunk.Chunk;
import com.splunk.itsi.search.chunk.ChunkSearch;
import com.splunk.itsi.search.chunk.EndOfIOStream;
import com.splunk.itsi.search.chunk.SearchType;
import com.splunk.itsi.search.chunk.Streaming;
import com.splunk.itsi.utils.CsvUtils;
import com.splunk.itsi.utils.EventManagementArg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventManager {

  private static final Logger LOGGER = LogManager.getLogger(EventManager.class.getName());
  private final Streaming searchResultStream;
  /**
   * Null until performHandshake runs; getCommandArgumentValue depends on it.
   */
  private EventManagementArg commandArguments;

  /**
   * Constructor for EventManager
   *
   * @throws Exception if an error occurs.
   */
  public EventManager(InputStream in, OutputStream out) throws Exception {
    searchResultStream = new ChunkSearch(in, out);
  }

  public void performHandshake() throws IOException, InterruptedException, EndOfIOStream {
    searchResultStream.startHandShake();
    searchResultStream.completeHandShake(SearchType.EVENTS.toString());
    // The cast holds because the constructor always creates a ChunkSearch.
    initializeSearchInfo(((ChunkSearch) searchResultStream).getMetaData());
  }

  public List<Event> getEvents() throws Exception {
    List<Event> events = new ArrayList<>();
    // Stops on thread interruption or when the stream reports it is finished; the finished flag is
    // also checked right after each chunk.
    while (shouldContinueProcessing()) {
      Chunk chunk = searchResultStream.readExecuteChunk();
      if (isChunkValid(chunk)) {
        processChunk(chunk, events);
      }
      if (searchResultStream.isFinished()) {
        LOGGER.info("Search result stream finished: {}", searchResultStream.isFinished());
        break;
      }
      // Each chunk that does not end the stream is answered with an empty, unfinished reply before
      // the next read.
      sendChunkToSplunk(null, false);
    }
    return events;
  }

  private boolean shouldContinueProcessing() {
    return !Thread.currentThread().isInterrupted() && !searchResultStream.isFinished();
  }

  private boolean isChunkValid(Chunk chunk) {
    return chunk != null && chunk.getInputStream() != null;
  }

  private void processChunk(Chunk chunk, List<Event> alertEvents)
      throws IOException {
    // The chunk body is drained in batches of EVENT_BATCH_SIZE events until the chunk reports it
    // is fully read; null or empty batches are skipped.
    while (!chunk.isChunkReadingFinished()) {
      List<Event> events = getEventsFromChunk(chunk);
      if (events != null && !events.isEmpty()) {
        alertEvents.addAll(events);
      }
    }
  }

  private List<Event> getEventsFromChunk(Chunk chunk)
      throws IOException {
    return CsvUtils.convertChunkBodyToEventList(chunk, EVENT_BATCH_SIZE, null);
  }

  /**
   * This method is used to send the chunks to the output stream
   *
   * @param data   the event data to return
   * @param finish flag to indicate if the final chunk has been sent
   * @throws IOException if an I/O error occurs
   */
  public void sendChunkToSplunk(List<Map<String, Object>> data, boolean finish) throws IOException {
    // Null or empty data gives a reply with an empty body, the form getEvents uses for
    // intermediate replies.
    String resultString = "";
    if (data != null && !data.isEmpty()) {
      resultString = CsvUtils.convertMapListToString(data);
    }
    // Hand-built JSON metadata, e.g. {"finished":true} for the last reply.
    String metaData = "{\"finished\":" + finish + "}";
    searchResultStream.writeChunk(metaData, resultString);
  }

  public void closeStreams() {
    // If closing the input throws, the output is left open and only the message is logged.
    try {
      searchResultStream.getInputStream().close();
      searchResultStream.getOutputStream().close();
    } catch (IOException e) {
      LOGGER.error(e.getMessage());
    }
  }

  /**
   * get info about the search
   */
  public void initializeSearchInfo(Map<String, Object> infoMap) {
    // Expects the metadata to hold a searchinfo map containing an args list; a missing searchinfo
    // entry throws NullPointerException here.
    Map<String, Object> searchInfo = (Map<String, Object>) infoMap.get("searchinfo");
    List<String> argsList = (List<String>) searchInfo.get("args");
    commandArguments = parseCommandArguments(argsList);
  }

  private EventManagementArg parseCommandArguments(List<String> argsList) {
    return new EventManagementArg(argsList, "=", 2);
  }

  public String getCommandArgumentValue(String argumentName) {
    // Throws NullPointerException if called before performHandshake, because commandArguments is
    // still null.
    return (String) commandArguments.getEventMngArgs().get(argumentName);
  }
}
