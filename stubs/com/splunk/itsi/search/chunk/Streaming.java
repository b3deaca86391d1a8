/*
 * Stand-in for the outside Streaming interface: one side of the chunked search protocol.
 */
package com.splunk.itsi.search.chunk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Streaming {
    void startHandShake() throws IOException, EndOfIOStream;

    void completeHandShake(String type) throws IOException;

    Chunk readExecuteChunk() throws IOException, EndOfIOStream;

    boolean isFinished();

    void writeChunk(String metadata, String body) throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();
}
