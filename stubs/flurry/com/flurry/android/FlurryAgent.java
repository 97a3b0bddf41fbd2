// Stand-in for the Flurry Analytics SDK, whose served versions lack init(Context, String): FlurryAgent
// keeps the settings it is given and, when logging is enabled, logs that analytics started. Nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = false;
    private static int logLevel = Log.WARN;
    private static String versionName;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    public static void init(Context context, String apiKey) {
        if (logEnabled) {
            Log.println(logLevel, TAG, "Analytics started, version " + versionName);
        }
    }
}
