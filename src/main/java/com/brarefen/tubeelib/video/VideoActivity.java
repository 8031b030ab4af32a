/*
 * Hosts the video screen, whose layout holds a VideoFragment. The two static factories build
 * launch intents and leave the extras to VideoFragment: one gets a video list, a start index and a
 * continuous-play mode, the other a single video ID for notifications. Back presses go to the
 * fragment first.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarefen.tubeelib.BaseActivity;
import com.brarefen.tubeelib.R;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoActivity extends BaseActivity {
    
	public static Intent intent(Context context, ArrayList <HashMap<String, Object>> videoList, int videoIndex,
			SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousModeArgument
			) 
	{
		Intent intent = new Intent(context, VideoActivity.class);
		VideoFragment.setIntentArguments(intent, videoList, videoIndex, continuousModeArgument);
		return intent;
	}
	
	public static Intent intent(Context context, String videoID) 
	{
		Intent intent = new Intent(context, VideoActivity.class);
		VideoFragment.setIntentArgumentsForNotification(intent, videoID);
		return intent;
	}
	
    @Override
    protected void onCreate(Bundle bundle) {
    	
        super.onCreate(bundle);	
        setContentView(R.layout.video_activity);
    }    
       
    @Override
    public void onBackPressed()
    {
    	// Found by the id declared in the video_activity layout.
    	VideoFragment videoFragment = (VideoFragment)getSupportFragmentManager().findFragmentById(R.id.VideoFragment);
    	// If the fragment is missing or returns false, the default back behaviour runs.
    	if(videoFragment == null || !videoFragment.onBackPressed())
    	{
    		super.onBackPressed(); // Let the system handle it
    	}
    }
}
