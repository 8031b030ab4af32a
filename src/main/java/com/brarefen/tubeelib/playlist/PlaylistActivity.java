/*
 * Screen that runs the base activity's setup on creation, then shows the playlist_activity layout;
 * it keeps no state of its own.
 */
package com.brarefen.tubeelib.playlist;

import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.R;

public class PlaylistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_activity);
    }
}
