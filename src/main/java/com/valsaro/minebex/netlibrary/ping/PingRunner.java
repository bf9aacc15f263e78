/*
 * Runs one ping of the system's ping tool against a host and reports it: onResult when the host
 * answered, onFinish when it did not or the tool could not run.
 */
package com.valsaro.minebex.netlibrary.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Blocks the calling thread until the ping process ends. Each output line with a time= value sets
 * the round-trip time and the result line, and the exit code decides reachability.
 */
public class PingRunner {

    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    public static void ping(String host, PingConfig config, PingProcess.Callback callback) {
        PingResult result = new PingResult(host);
        try {
            // ping's -W takes whole seconds, so the millisecond timeout is divided and floored at
            // 1: 2500 gives 2, and 300 gives 1.
            int timeoutSeconds = Math.max(1, config.getTimeout() / 1000);
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1",
                    "-s", String.valueOf(config.getPacketSize()), "-W", String.valueOf(timeoutSeconds), host});
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    result.timeTaken = Float.parseFloat(m.group(1));
                    result.result = line;
                }
            }
            reader.close();
            result.fullString = out.toString();
            // Exit code 0 counts as reachable. An exception anywhere leaves reachable false.
            result.reachable = process.waitFor() == 0;
        } catch (Exception e) {
            // The error is kept in the result, but the callback then gets only onFinish, without
            // the result.
            result.error = e.toString();
        }
        if (callback == null) {
            return;
        }
        if (result.reachable) {
            callback.onResult(result);
        } else {
            callback.onFinish();
        }
    }
}
