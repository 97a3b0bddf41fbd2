/*
 * Application subclass that starts Flurry analytics when the process creates the application,
 * which happens before any activity. Flurry logging is set to INFO level and the version name is
 * reported as "1.0".
 */
package com.telbedor.blue.utilities.app;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class AppClass extends Application {

    private static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";

    @Override
    public void onCreate() {
        super.onCreate();

        FlurryAgent.setLogEnabled(true);

        FlurryAgent.setLogLevel(Log.INFO);
        FlurryAgent.setVersionName("1.0");
        FlurryAgent.init(this, FLURRY_APIKEY);
    }
}
