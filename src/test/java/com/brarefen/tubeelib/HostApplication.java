package com.brarefen.tubeelib;

// The app as the phone starts it, with the phone's part done first (Host.start).
public class HostApplication extends TubeeLibApplication {

    @Override
    public void onCreate() {
        // This must come first, so singletons are cleared and the service binding is registered
        // before the app starts.
        Host.start(this);
        super.onCreate();
    }
}
