/*
 * Tests the upgrade screen's unlocks and the free build's playback limit. Each unlock test clicks
 * an upgrade preference, lets the main looper show the confirmation and confirms it, and plays the
 * sign-in or posting flow through Robolectric's activity shadows. It then waits for the unlock
 * flag in SSPreferences and checks the raised limit read from Constants. The last test plays
 * videos to the continuous-playback limit by advancing the looper's clock.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.webkit.WebView;

import com.brarefen.sslib.SSOAuthWebViewActivity;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.video.VideoFragment;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;
import com.facebook.Request;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * String.valueOf turns a null message into the text "null" instead of throwing, though a
     * latest dialog must exist.
     */
    private String latestAlert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void tweetingTheAppUnlocksMoreVideosInAPlaylist() {
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity upgrade = controller.get();
        PreferenceFragment fragment = ScreensTest.preferences(upgrade);
        ScreensTest.click(fragment, "pref_key_increase_max_video_count_in_playlist");
        // Idling the main looper runs posted work, so the confirmation dialog exists before
        // Host.confirm acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();

        // the Twitter sign-in screen: the user authorizes the app in its web page
        ShadowActivity.IntentForResult signIn = shadowOf(upgrade).getNextStartedActivityForResult();
        // The sign-in activity is built from the intent the upgrade screen started for a result,
        // since Robolectric only records that start.
        SSOAuthWebViewActivity twitter = Robolectric.buildActivity(SSOAuthWebViewActivity.class, signIn.intent).setup().get();
        WebView page = Host.find(twitter.getWindow().getDecorView(), WebView.class);
        assertTrue(Host.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.twitter.com/oauth/authenticate?oauth_token=request"));
        // Handing the client the callback address with a token and a verifier plays the redirect
        // the page makes once the user authorizes; the activity is then expected to finish with a
        // result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Constants.TWITTER_CALLBACK_URL + "?oauth_token=request&oauth_verifier=verified");
        assertTrue(Host.idleUntil(twitter::isFinishing));
        // The sign-in's result code and intent are delivered back to the upgrade screen by hand,
        // and the screen is then paused and resumed as it would be on returning.
        shadowOf(upgrade).receiveResult(signIn.intent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        controller.pause().resume();

        assertTrue(Host.idleUntil(() -> SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_VIDEO_COUNT_IN_PLAYLIST")));
        // The test expects the limit in Constants to follow the stored flag once it is set.
        assertEquals(10, Constants.getMaxVideoCountInPlaylist());
        assertEquals("Upgraded", fragment.findPreference("pref_key_increase_max_video_count_in_playlist").getSummary().toString());
    }

    @Test
    public void postingToFacebookUnlocksLongerContinuousPlayback() {
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        ScreensTest.click(ScreensTest.preferences(controller.get()), "pref_key_increase_max_continuous_play_count");
        shadowOf(Looper.getMainLooper()).idle();
        Host.confirm();
        // the Facebook login screen, then its permission screen, return to the app
        controller.pause().resume();
        controller.pause().resume();

        assertTrue(Host.idleUntil(() -> SSPreferences.shared().getBoolean("PREF_INCREASED_MAX_CONTINUOUS_PLAY_COUNT")));
        assertEquals(6, Constants.getMaxContinuousPlayCount());
        // Request.POSTED keeps the posted requests; its last entry is the recommendation this flow
        // sent.
        assertEquals("Recommend TubeeLib", Request.POSTED.get(Request.POSTED.size() - 1).getString("name"));
        assertEquals("Unlocked: continuous playback up to 6 videos.", latestAlert());
    }

    @Test
    public void theFreeBuildLimitsContinuousPlaybackToThreeVideos() {
        VideoActivity video = new PlaybackTest().openFromChart("Pop", "Summer Lights");
        VideoFragment screen = (VideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.VideoFragment);
        // Three passes, one per allowed video: each waits for the service to be Started with the
        // screen's details loaded, then advances the main looper's clock by 400 seconds.
        for (int played = 0; played < 3; played++) {
            // the video screen has loaded the playing video's details, as it has long before the video ends
            assertTrue(Host.idleUntil(() -> Host.service.getState() == SSYouTubeVideoServiceState.Started && !screen.isLoading()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        }
        // The null check comes first because latestAlert would fail while no dialog has been
        // shown.
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && latestAlert().equals("In the free version continuous playback is limited to 3 videos.")));
        // Once the limit is reached, the service is left in PlaybackCompleted instead of starting
        // a fourth video.
        assertEquals(SSYouTubeVideoServiceState.PlaybackCompleted, Host.service.getState());
    }
}
