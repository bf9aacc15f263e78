/* Stand-in for the Autumn renderer's render timer (the renderer is neither in the repository nor served): times a render and logs it. */
package autumn.support.core.render.stats;

import android.os.SystemClock;
import android.util.Log;

public class PerformanceRecorder {

    public static class Session {
        final String name;
        final long start = SystemClock.elapsedRealtime();
        long end;

        Session(String name) {
            this.name = name;
        }
    }

    public static Session start(String name) {
        return new Session(name);
    }

    public static void stop(Session session) {
        session.end = SystemClock.elapsedRealtime();
    }

    public static void report(Session session) {
        Log.d("PerformanceRecorder", session.name + " rendered in " + (session.end - session.start) + " ms");
    }
}
