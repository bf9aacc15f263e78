/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player), which no registry serves: a native media
 * player is a device and is not rebuilt.
 * Its debug logger, writing to android.util.Log.
 */
package tv.danmaku.ijk.media.player.pragma;

import android.util.Log;

public class DebugLog {
    public static final boolean ENABLE_DEBUG = true;

    public static void d(String tag, String msg) {
        if (ENABLE_DEBUG) {
            Log.d(tag, msg);
        }
    }
}
