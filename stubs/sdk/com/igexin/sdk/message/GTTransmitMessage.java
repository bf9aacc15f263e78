/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a push service is not
 * rebuilt, so registration yields no client id and no message arrives by itself.
 */
package com.igexin.sdk.message;

/** A pass-through message: its payload is the app's own data. */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
