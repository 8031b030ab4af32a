/*
 * Registers default values for the app's settings keys when a Preferences object is built, so a
 * key that has no value yet falls back to these defaults. The country default comes from the
 * device locale, and the rest are fixed video resolutions and feature flags that start off false.
 */
package com.brarefen.tubeelib.settings;

import com.brarefen.sslib.SSPreferences;
import com.brarefen.tubeelib.chartcategory.CountryDialog;

import java.util.Locale;

public class Preferences extends SSPreferences {
    public static final String PREF_RESOLUTION_WIFI = "pref_resolution_wifi";
    public static final String PREF_RESOLUTION_WWAN = "pref_resolution_wwan";
    public static final String PREF_COUNTRY = "pref_country";
    public static final String PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST = "PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST";
    public static final String PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT = "PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT";
    public static final String PREF_PRO = "pref_pro";
    public static final String PREF_DISABLE_ARTISTS = "pref_disable_artists";

    public Preferences() {
        super();

        String country = Locale.getDefault().getCountry();
        // A locale country that CountryDialog does not list (index -1) is replaced by "worldwide",
        // so the default country is always one the country choice can show.
        if (CountryDialog.getCountryIndex(country) == -1) {
            country = "worldwide";
        }
        setDefaultValue(PREF_COUNTRY, country);
        setDefaultValue(PREF_RESOLUTION_WIFI, "720p");
        setDefaultValue(PREF_RESOLUTION_WWAN, "360p");
        setDefaultValue(PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST, false);
        setDefaultValue(PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT, false);
        setDefaultValue(PREF_PRO, false);
        setDefaultValue(PREF_DISABLE_ARTISTS, false);
    }


}
