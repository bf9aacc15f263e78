/*
 * The current process's name and a shell command's output, for the environment checks.
 */
package com.valsaro.minebex.utils;

import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Gives the current process name, from the platform on Android 9 and later and from
 * /proc/self/cmdline before that, and runs a command to collect its standard output; "" stands for
 * every failure.
 */
public class ProcessUtils {

    public static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // cmdline holds no line break, so readLine returns the whole file; trim drops its trailing
        // NUL terminator because trim removes any char at or below a space.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/cmdline")))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The command's standard output, or "" when it is empty or cannot run.
     */
    public static String execCommand(String command) {
        if (command == null || command.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every output line is re-ended with '\n', so output "a" then "b" gives
                    // "a\nb\n"; error output is not read.
                    sb.append(line).append('\n');
                }
            }
            // The exit status is ignored, so a command that fails after printing still returns
            // what it printed.
            process.waitFor();
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
