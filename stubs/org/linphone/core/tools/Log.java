// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core.tools;

/** The engine's logger: joins its arguments into one line of the Android log. */
public final class Log {
    private static final String TAG = "Linphone";

    private Log() {
    }

    public static void i(Object... objects) {
        StringBuilder line = new StringBuilder();
        for (Object object : objects) {
            line.append(object);
        }
        android.util.Log.i(TAG, line.toString());
    }
}
