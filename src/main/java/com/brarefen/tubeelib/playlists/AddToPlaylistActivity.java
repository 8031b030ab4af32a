/*
 * Activity hosting AddToPlaylistFragment for one video. The fragment is created here without
 * arguments, so intent() stores the video in the launching intent through
 * AddToPlaylistFragment.setIntentArguments. onCreate adds the fragment only when no saved state
 * exists, which keeps a restored copy from being doubled.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.videos.VideoData;

public class AddToPlaylistActivity extends BaseActivity {
    public static Intent intent(Context context, VideoData videoData) {
        Intent intent = new Intent(context, AddToPlaylistActivity.class);
        AddToPlaylistFragment.setIntentArguments(intent, videoData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AddToPlaylistFragment()).commit();
        }
    }
}
