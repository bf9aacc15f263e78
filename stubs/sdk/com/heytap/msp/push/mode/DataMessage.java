/*
 * Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push), which no registry serves, under
 * the names the app calls: a push service is not rebuilt, so it is supported only on an OPPO device,
 * registration answers with an error and no id, and no message arrives by itself.
 * A data message; getContent() is its content.
 */
package com.heytap.msp.push.mode;

public class DataMessage {
    private final String content;

    public DataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
