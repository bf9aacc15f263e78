/*
 * Holds the settings for one ping run. The setters clamp their input to a floor and never reject
 * it: setTimeout(500) stores 1000, and setPacketSize(0) stores 1.
 */
package com.valsaro.minebex.netlibrary.ping;

public class PingConfig {

    /**
     * timeout for one ping
     */
    private int timeout = 1000;

    /**
     * size of this ping packet, at least 1
     */
    private int packetSize = 128;

    public int getTimeout() {
        return timeout;
    }

    /**
     * at least 1000
     */
    public void setTimeout(int timeout) {

        this.timeout = Math.max(timeout,1000);
    }

    public int getPacketSize() {
        return packetSize;
    }

    /**
     * at least 1
     */
    public void setPacketSize(int packetSize) {
        this.packetSize = Math.max(packetSize, 1);
    }
}
