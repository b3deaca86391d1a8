/*
 * Test helpers that build chunked input and split a command's output back into its chunks. chunk
 * frames one metadata and body pair behind the header "chunked 1.0,<metadata bytes>,<body bytes>",
 * and concat joins several frames into one input stream. parse walks the output from byte 0,
 * reading a header line and then exactly the counted bytes, so it checks the framing as well as
 * the content.
 */
package com.splunk.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds chunked input the way the search engine sends it, and splits what the command wrote. */
class Chunks {

  /**
   * The lengths count UTF-8 bytes, not characters, so a body "é" is counted as 2. For example,
   * chunk("{}", "ab") gives "chunked 1.0,2,2\n{}ab".
   */
  static byte[] chunk(String metadata, String body) {
    byte[] meta = metadata.getBytes(StandardCharsets.UTF_8);
    byte[] data = body.getBytes(StandardCharsets.UTF_8);
    // Encoding the joined string gives the same bytes as the header followed by meta and data,
    // because UTF-8 encodes each part independently.
    return (("chunked 1.0," + meta.length + "," + data.length + "\n") + metadata + body)
        .getBytes(StandardCharsets.UTF_8);
  }

  static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      bytes.writeBytes(part);
    }
    return bytes.toByteArray();
  }

  /** Splits the output into {metadata, body} pairs, failing on any byte that is not a chunk. */
  static List<String[]> parse(byte[] out) {
    List<String[]> chunks = new ArrayList<>();
    int pos = 0;
    // The loop stops only when pos lands exactly on the end. Any leftover bytes are read as
    // another header and fail there.
    while (pos < out.length) {
      int newline = indexOf(out, (byte) '\n', pos);
      // A header line with fewer than three comma-separated parts throws
      // ArrayIndexOutOfBoundsException on the next lines.
      String[] header = new String(out, pos, newline - pos, StandardCharsets.US_ASCII).split(",");
      assertEquals("chunked 1.0", header[0]);
      int metaLength = Integer.parseInt(header[1]);
      int bodyLength = Integer.parseInt(header[2]);
      pos = newline + 1;
      String meta = new String(Arrays.copyOfRange(out, pos, pos + metaLength), StandardCharsets.UTF_8);
      pos += metaLength;
      // This check comes before the copy because copyOfRange pads with zero bytes rather than
      // failing when the range runs past the array.
      assertTrue(pos + bodyLength <= out.length, "body shorter than its header says");
      String body = new String(Arrays.copyOfRange(out, pos, pos + bodyLength), StandardCharsets.UTF_8);
      pos += bodyLength;
      chunks.add(new String[] {meta, body});
    }
    return chunks;
  }

  private static int indexOf(byte[] bytes, byte b, int from) {
    for (int i = from; i < bytes.length; i++) {
      if (bytes[i] == b) {
        return i;
      }
    }
    // This is reached when no newline remains after from, so trailing bytes that cannot start a
    // chunk fail the test.
    throw new AssertionError("no chunk header line at byte " + from);
  }
}
