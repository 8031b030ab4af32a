// Stand-in for HockeyApp's CrashManager (a crash-report service, not rebuilt): it sends nothing.
package net.hockeyapp.android;

import android.app.Activity;

public class CrashManager {
    public static void register(Activity activity, String appIdentifier) {
    }
}
