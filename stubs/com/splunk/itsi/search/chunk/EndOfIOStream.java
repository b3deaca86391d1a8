/*
 * Stand-in for the outside EndOfIOStream: thrown when the input ends before a chunk is read.
 */
package com.splunk.itsi.search.chunk;

public class EndOfIOStream extends Exception {
    public EndOfIOStream(String message) {
        super(message);
    }
}
