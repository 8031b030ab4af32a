/*
 * Configures the free build at process start: onCreate fills the static fields of Constants with
 * this build's keys, package name, support address and social addresses, then hands the
 * application to App.shared().init. The assignments come before init, so anything init reads from
 * Constants already holds these values. Under test, HostApplication runs Host.start ahead of all
 * of this.
 */
package com.brarefen.tubeelib;

import android.app.Application;

// Sets the keys and addresses the app reads, then initializes the app (the free build).
public class TubeeLibApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Debug and release builds read the same API key value.
        Constants.API_KEY_DEBUG = "tubeelib-api-key";
        Constants.API_KEY_RELEASE = "tubeelib-api-key";
        Constants.DEV_KEY = "tubeelib-developer-key";
        Constants.APP_PACKAGE_PRO = "com.brarefen.tubeelib.pro";
        Constants.ADMOB_ID = "tubeelib-ad-unit";
        Constants.FL = "tubeelib-flurry";
        Constants.HOCKEYAPP_ID = "tubeelib-hockeyapp";
        Constants.SUPPORT_EMAIL = "support@catalog.example";
        Constants.HELP_EN_URL = "http://catalog.example/help/en.html";
        Constants.HELP_JP_URL = "http://catalog.example/help/ja.html";
        Constants.FACEBOOK_URL_FOR_APP = "fb://page/tubeelib";
        Constants.FACEBOOK_URL_FOR_BROWSER = "https://www.facebook.com/tubeelib";
        Constants.TWITTER_CALLBACK_URL = "tubeelib://twitter";
        Constants.TWITTER_CONSUMER = "tubeelib-twitter-consumer";
        Constants.TWITTER_SECRET = "tubeelib-twitter-secret";
        Constants.MUSICTUBEE_URL = "http://catalog.example/tubeelib";
        Constants.MUSICTUBEE_LONG_URL = "http://catalog.example/tubeelib/index.html";
        Constants.MUSICTUBEE_HASH = "#TubeeLib";
        Constants.MUSICTUBEE_ICON_URL = "http://catalog.example/tubeelib/icon.png";

        App.shared().init(this);
    }
}
