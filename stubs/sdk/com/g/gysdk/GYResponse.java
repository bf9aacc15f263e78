/* Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. The result of a call: msg is the SDK's JSON text. */
package com.g.gysdk;

public class GYResponse {
    private final boolean success;
    private final String msg;

    public GYResponse(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{success=" + success + ", msg=" + msg + "}";
    }
}
