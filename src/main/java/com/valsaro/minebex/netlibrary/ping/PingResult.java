/*
 * Plain record of one ping against a host, with public fields that the ping code fills in
 * directly. hasError() is true only when error is non-null, and error starts out null. toString()
 * prints every field, including fullString and result, which have no getters.
 */
package com.valsaro.minebex.netlibrary.ping;

public class PingResult {

    public PingResult(String host) {
        this.host = host;
    }

    public boolean reachable;

    public String error = null;

    public float timeTaken;

    public String fullString;

    public String result;

    public String host;

    public boolean isReachable() {
        return reachable;
    }

    public boolean hasError() {
        return error != null;
    }

    public float getTimeTaken() {
        return timeTaken;
    }

    public String getError() {
        return error;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "PingResult{" +
                "host=" + host +
                ", isReachable=" + reachable +
                ", error='" + error + '\'' +
                ", timeTaken=" + timeTaken +
                ", fullString='" + fullString + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
