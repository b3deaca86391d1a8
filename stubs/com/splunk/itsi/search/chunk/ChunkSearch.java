/*
 * Stand-in for the outside ChunkSearch: reads and writes chunks of the search protocol. A chunk is
 * the line "chunked 1.0,<metadata bytes>,<body bytes>", then the JSON metadata, then the body.
 */
package com.splunk.itsi.search.chunk;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class ChunkSearch implements Streaming {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final InputStream in;
    private final OutputStream out;
    private Map<String, Object> metaData;
    private boolean finished;

    public ChunkSearch(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Reads one chunk, keeps its metadata in metaData and returns its body.
     */
    private byte[] readChunk() throws IOException, EndOfIOStream {
        String[] header = readHeaderLine().split(",");
        if (header.length != 3 || !header[0].startsWith("chunked ")) {
            throw new IOException("Not a chunk header: " + String.join(",", header));
        }
        metaData = MAPPER.readValue(readBytes(Integer.parseInt(header[1].trim())), Map.class);
        return readBytes(Integer.parseInt(header[2].trim()));
    }

    private String readHeaderLine() throws IOException, EndOfIOStream {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new EndOfIOStream("Input ended before a chunk header");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private byte[] readBytes(int length) throws IOException, EndOfIOStream {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new EndOfIOStream("Input ended inside a chunk");
        }
        return bytes;
    }

    @Override
    public void startHandShake() throws IOException, EndOfIOStream {
        readChunk();
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    @Override
    public void completeHandShake(String type) throws IOException {
        writeChunk(MAPPER.writeValueAsString(Map.of("type", type)), "");
    }

    @Override
    public Chunk readExecuteChunk() throws IOException, EndOfIOStream {
        byte[] body = readChunk();
        finished = Boolean.TRUE.equals(metaData.get("finished"));
        return new Chunk(body);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void writeChunk(String metadata, String body) throws IOException {
        byte[] metadataBytes = metadata.getBytes(StandardCharsets.UTF_8);
        byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
        String header = "chunked 1.0," + metadataBytes.length + "," + bodyBytes.length + "\n";
        out.write(header.getBytes(StandardCharsets.US_ASCII));
        out.write(metadataBytes);
        out.write(bodyBytes);
        out.flush();
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }
}
