/*
 * Activity hosting SongsFragment for one artist. intent() stores the songs URL and the artist name
 * in the launching intent through SongsFragment.setIntentArguments, since the fragment is created
 * without arguments. The fragment is added only on a fresh start, so a restored one is not
 * duplicated.
 */
package com.brarefen.tubeelib.songs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;

public class SongsActivity extends BaseActivity {
    public static Intent intent(Context context, String songsUrl, String artist) {
        Intent intent = new Intent(context, SongsActivity.class);
        SongsFragment.setIntentArguments(intent, songsUrl, artist);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SongsFragment()).commit();
        }
    }
}
