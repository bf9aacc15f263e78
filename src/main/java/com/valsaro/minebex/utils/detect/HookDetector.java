/*
 * Static checks that look for signs of instrumentation or of a duplicate copy of the app. Two of
 * them search text for any entry of a shared keyword list: the files directory path and each line
 * of the process memory map. Another counts lines of a command's output that contain the current
 * process name and whose last token names an existing /data/data directory. The last tries to bind
 * a local socket name, keeping the socket in a static field.
 */
package com.valsaro.minebex.utils.detect;

import android.content.Context;
import android.net.LocalServerSocket;
import android.text.TextUtils;

import com.valsaro.minebex.utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public final class HookDetector {
    /**
     * Once bound, the socket is held so the name stays taken, and later calls return false without
     * binding again.
     */
    private static volatile LocalServerSocket serverSocket;

    private HookDetector() {}

    private static String[] suspiciousKeywords = new String[]{
            "",
            "",
            "",
            "",
            "",
            ""
    };

    /**
     * This is a substring test that returns on the first keyword found.
     */
    public static boolean isFilesDirSuspicious(Context context) {
        String filesDir = context.getFilesDir().getPath();
        for (String key : suspiciousKeywords) {
            if (filesDir.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasHookInMaps() {
        BufferedReader br = null;
        try {
            // Each line of /proc/self/maps describes one mapping of this process, so a mapped file
            // whose path contains a keyword counts as a hit. Read errors give false, and the
            // reader is closed in finally.
            br = new BufferedReader(new FileReader("/proc/self/maps"));
            String s;
            while ((s = br.readLine()) != null) {
                for (String key : suspiciousKeywords) {
                    if (s.contains(key)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * True if more than one listed entry matching the current process name
     * has an existing /data/data directory.
     */
    public static boolean hasSuspiciousProcess() {
        String currentProcessName = ProcessUtils.getCurrentProcessName();
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }

        String text = ProcessUtils.execCommand("");
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        String[] list = text.split("\n");
        if (list == null || list.length <= 0) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i].contains(currentProcessName)) {
                // The package name is the text after the last space, or the whole line when no
                // space lies past index 0. More than one matching line with an existing directory
                // is needed for true.
                int lastIndex = list[i].lastIndexOf(" ");
                String packageName = list[i].substring(lastIndex > 0 ? lastIndex + 1 : 0, list[i].length());
                File file = new File(String.format("/data/data/%s", packageName, Locale.CHINA));
                if (file.exists()) {
                    ++count;
                }
            }
        }
        return count > 1;
    }

    /**
     * Binds a {@link LocalServerSocket} under the given name once;
     * returns true when the name is already taken.
     */
    public static boolean isLocalSocketBound(String uniqueMsg) {
        if (serverSocket != null) {
            return false;
        }
        try {
            // If another socket already holds this name, binding throws IOException and the method
            // reports true.
            serverSocket = new LocalServerSocket(uniqueMsg);
        } catch (IOException e) {
            return true;
        }
        return false;
    }
}
