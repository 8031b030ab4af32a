/*
 * Collects app-wide settings: fixed limits and sizes, plus public static strings and flags that
 * start unset or false here and are read by other classes. DEBUG decides whether the pro flag, the
 * artist switch and the API key come from debug preferences and the debug key or from release
 * values. Free-tier limits start from base counts doubled by a stored preference flag, while pro
 * users get Integer.MAX_VALUE.
 */
package com.brarefen.tubeelib;

import com.brarefen.sslib.SSPreferences;
import com.brarefen.tubeelib.settings.Preferences;

public class Constants {
    /**
     * No value is assigned here. getAPIKey returns one of these two, and App.initYouTube passes it
     * to SSYouTubeRequest.init, so they need values before App.init runs.
     */
    public static String API_KEY_DEBUG;
    public static String API_KEY_RELEASE;
    public static String DEV_KEY;
    public static final String YOUTUBE_OAUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/youtube";

    public static final int INCREASE_VIDEO_COUNT_IN_PLAYLIST = 5;
    public static final int INCREASE_CONTINUOUS_PLAY_COUNT = 3;

    public static boolean DEBUG = false;
    public static boolean PRO = false;
    
    public static String APP_PACKAGE_PRO;

    public static final int MAX_VIDEO_COUNT_IN_PLAYLIST = 5;
    public static final int MAX_CONTINUOUS_PLAY_COUNT = 3;
    
    public static boolean BETA_TEST = false;
    
    /**
     * 9/16 = 0.5625, the height-to-width ratio of a 16:9 frame.
     */
    public static final float VIDEO_ASPECT_RATIO = (9f / 16f);
    public static final int VIDEO_THUMBNAIL_WIDTH = 120;
    public static final int VIDEO_THUMBNAIL_HEIGHT = 80;
    public static final int VIDEO_ARTWORK_WIDTH = 2048;
    public static final int VIDEO_ARTWORK_HEIGHT = 2048;

    public static final String INTENT_ADDED_VIDEO_TO_PLAYLIST = "INTENT_ADDED_VIDEO_TO_PLAYLIST";
    public static final String INTENT_CREATED_PLAYLIST = "INTENT_CREATED_PLAYLIST";
    
    public static String ADMOB_ID;

    public static String FL;
    public static String HOCKEYAPP_ID;
    public static String SUPPORT_EMAIL;
    public static String HELP_EN_URL;
    public static String HELP_JP_URL;
    public static String FACEBOOK_URL_FOR_APP;
    public static String FACEBOOK_URL_FOR_BROWSER;
    public static String TWITTER_CALLBACK_URL;
    public static String TWITTER_CONSUMER;
    public static String TWITTER_SECRET;
    public static String MUSICTUBEE_URL;
    public static String MUSICTUBEE_LONG_URL;
    public static String MUSICTUBEE_HASH;

    public static String MUSICTUBEE_ICON_URL;
    
    public static boolean isPro() {
        // With DEBUG on, the pref_pro preference decides; otherwise only the PRO flag counts.
        return Constants.DEBUG ? SSPreferences.shared().getBoolean("pref_pro") : Constants.PRO;
    }
    
    public static String getAPIKey() {
        return Constants.DEBUG ? Constants.API_KEY_DEBUG : Constants.API_KEY_RELEASE;
    }
    
    public static int getMaxVideoCountInPlaylist() {
        if (Constants.isPro()) {
            // Integer.MAX_VALUE acts as no limit for pro users.
            return Integer.MAX_VALUE;
        }        
        int count = MAX_VIDEO_COUNT_IN_PLAYLIST;
        boolean increased = SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST");
        if (increased) {
            // Adds the base again, so 5 becomes 10 when the preference is set.
            count += MAX_VIDEO_COUNT_IN_PLAYLIST;
        }
        return count;
    }

    public static int getMaxContinuousPlayCount() {
        if (Constants.isPro()) {
            return Integer.MAX_VALUE;
        }        
        int count = MAX_CONTINUOUS_PLAY_COUNT;
        boolean increased = SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT");
        if (increased) {
            // Adds the base again, so 3 becomes 6 when the preference is set.
            count += MAX_CONTINUOUS_PLAY_COUNT;
        }
        return count;        
    }
    
    public static boolean isDisabledArtists() {
        // Without DEBUG this is always false; only with DEBUG does the preference apply.
        return Constants.DEBUG ? SSPreferences.shared().getBoolean(Preferences.PREF_DISABLE_ARTISTS) : false;
    }
}
