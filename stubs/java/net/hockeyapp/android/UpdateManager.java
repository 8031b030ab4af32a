// Stand-in for HockeyApp's UpdateManager (a beta-update service, not rebuilt): it never finds an update.
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {
    public static void register(Activity activity, String appIdentifier) {
    }
}
