/*
 * Holds the parsed ack, expected to equal the request id plus one.
 */
package com.valsaro.minebex.rtlog;

public class AckResult {
    public int ack;
}
