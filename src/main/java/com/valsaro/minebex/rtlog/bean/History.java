/*
 * A batch that failed to upload, kept as its encrypted payload until a later upload succeeds.
 */
package com.valsaro.minebex.rtlog.bean;

public class History {
    private final long id;
    private final String content;

    public History(long id, String content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
