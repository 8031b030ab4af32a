// Stand-in for the Facebook SDK 3 UiLifecycleHelper (a sign-in service, not rebuilt):
// it keeps an active session for the screen and reports its state changes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private Activity activity;
    private Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(activity));
        }
        Session.getActiveSession().setCallback(callback);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().setCallback(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
