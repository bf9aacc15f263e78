/* Stand-in for the Autumn renderer's debug switch (the renderer is neither in the repository nor served): debug mode is off. */
package autumn.support.core.internal.debug;

public class DebugSwitch {

    public static boolean isDebugMode() {
        return false;
    }
}
