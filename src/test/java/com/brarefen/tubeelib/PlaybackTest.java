/*
 * Robolectric tests of video playback through the service that Host.start binds. They cover videos
 * opened from a chart or a search, the notification, history and options menu that follow, moving
 * to the next video after completion or a player error, quality changes and the choice of quality
 * by network, and lifecycle edge cases of the controller and the video view. openFromChart walks
 * from the main screen to a chart and a video as a user would, while play feeds the service a list
 * directly. Both rely on Host.service and poll its state through reaches.
 */
package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarefen.sslib.SSListViewFragment;
import com.brarefen.tubeelib.chart.ChartActivity;
import com.brarefen.tubeelib.chart.ChartFragment;
import com.brarefen.tubeelib.history.HistoryManager;
import com.brarefen.tubeelib.search.SearchVideoActivity;
import com.brarefen.tubeelib.settings.Preferences;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videoplayback.VideoPlaybackManager;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSVideoView;
import com.brarefen.youtube.SSYouTubeVideoController;
import com.brarefen.youtube.SSYouTubeVideoQuality;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoContinuousMode;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Set by openFromChart so that a test can later read the chart activity's options menu.
     */
    private ChartActivity chart;

    VideoActivity openFromChart(String category, String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The category list is taken from pager page 0 rather than through Host.tab, and polled
        // until the wanted category appears.
        ListView categories = ((SSListViewFragment) ((MainActivity.PagerAdapter) pager.getAdapter()).getItem(0)).getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(categories).contains(category)));
        Host.clickRow(categories, category);
        // Host.next fails unless the last activity the main screen started is ChartActivity, then
        // builds it from that same intent.
        chart = Host.next(main, ChartActivity.class);
        ListView videos = ((ChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.ChartFragment)).getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(videos).contains(title)));
        Host.clickRow(videos, title);
        return Host.next(chart, VideoActivity.class);
    }

    private boolean reaches(SSYouTubeVideoServiceState state) {
        // Polls the service state for up to ten seconds and returns false on timeout.
        return Host.idleUntil(() -> Host.service.getState() == state);
    }

    @Test
    public void aVideoOpenedFromAChartPlaysWithItsNotificationAndHistory() {
        openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertEquals("Summer Lights", Host.service.getCurrentVideo().title);
        // Playing records the video in history under its video ID.
        assertNotNull(HistoryManager.shared().find("tl00000001"));

        // The foreground notification can come after Started, so it is polled for. Its RemoteViews
        // are then applied into a FrameLayout so the title view can be read.
        assertTrue(Host.idleUntil(() -> shadowOf(Host.service).getLastForegroundNotification() != null));
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Summer Lights", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());

        Menu menu = new RoboMenu(chart);
        // Builds the chart's options menu while the video plays: pause must be shown and play
        // hidden.
        chart.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_nowplaying_pause).isVisible());
        assertFalse(menu.findItem(R.id.action_nowplaying_play).isVisible());
    }

    @Test
    public void aFinishedVideoIsFollowedByTheNextInTheList() {
        openFromChart("Rock", "Paper Dreams");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        String first = Host.service.getCurrentVideo().videoID;
        // Advances the main looper by 400 seconds. The shadow player's duration is the stream
        // URL's dur= value times 1000, so a stream with dur=240 lasts 240000 ms and completes
        // within this span, letting the service move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        // The null check keeps the supplier from throwing if no video is current when it is
        // polled.
        assertTrue(Host.idleUntil(() -> Host.service.getCurrentVideo() != null && !first.equals(Host.service.getCurrentVideo().videoID)
                && Host.service.getState() == SSYouTubeVideoServiceState.Started));
    }

    @Test
    public void choosingAnotherQualityReloadsTheSourceOfThatQuality() {
        VideoActivity video = openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        // In this test's network setup, Medium is the quality in use and its stream URL carries
        // quality=medium.
        assertEquals(SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium, Host.service.getVideoQuality());
        // videoView is read by its declared field name from the fragment in R.id.VideoFragment.
        SSVideoView videoView = Host.field(video.getSupportFragmentManager().findFragmentById(R.id.VideoFragment), "videoView");
        assertTrue(Host.streamUrl().contains("quality=medium"));
        // Pause and play go through the bottom control callbacks, and each is confirmed by polling
        // the state.
        videoView.videoControlBottomViewPause();
        assertTrue(reaches(SSYouTubeVideoServiceState.Paused));
        videoView.videoControlBottomViewPlay();
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        // Switching to HD720 reloads the source, after which both the stream URL and the service's
        // quality report it.
        videoView.videoControlTopViewChangeQuality(SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720);
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertTrue(Host.streamUrl().contains("quality=hd720"));
        assertEquals(SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720, Host.service.getVideoQuality());
    }

    @Test
    public void aVideoWithoutStreamsEndsInTheErrorState() {
        // The keyword lost session leads to a result whose video has no streams. The service must
        // end in FailedToFetchVideoSources, and a toast says so.
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, SearchVideoActivity.Intent(RuntimeEnvironment.getApplication(), "lost session")).setup().get();
        ListView results = ((SSListViewFragment) search.getSupportFragmentManager().findFragmentById(R.id.SearchVideoFragment)).getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(results).contains("Lost Session")));
        Host.clickRow(results, "Lost Session");
        Host.next(search, VideoActivity.class);
        assertTrue(reaches(SSYouTubeVideoServiceState.FailedToFetchVideoSources));
        assertEquals("Failed to get the video.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onWiFiTheWiFiResolutionIsPlayed() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports a connected Wi-Fi network before the video
        // opens, so the Wi-Fi quality applies and the stream is hd720.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertTrue(Host.streamUrl().contains("quality=hd720"));
    }

    @Test
    public void theBestSupportedStreamNotAboveThePreferenceIsPlayed() {
        // 480p is offered only as WebM, which the player does not take: 360p plays
        Preferences.shared().setString(Preferences.PREF_RESOLUTION_WWAN, "480p");
        openFromChart("Pop", "Midnight Heart");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertTrue(Host.streamUrl().contains("quality=medium"));
    }

    /**
     * Builds a VideoData with only the ID, title and artwork URL set.
     */
    private VideoData video(String videoID, String title, String artworkUrl) {
        VideoData video = new VideoData();
        video.videoID = videoID;
        video.title = title;
        video.artworkUrl = artworkUrl;
        return video;
    }

    private void play(VideoData... videos) {
        // Both network qualities are fixed to Medium so that the test does not depend on the
        // network type.
        Host.service.qualityForWiFi = SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium;
        Host.service.qualityForWWAN = SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium;
        // The new ArrayList gives the delegate a resizable list instead of the fixed-size one from
        // Arrays.asList. Index 0 starts playback at the first video.
        Host.service.setPlaybackDelegate(new VideoPlaybackManager(new ArrayList<>(Arrays.asList(videos)), 0));
        Host.service.prepareVideo(0, 0, true);
    }

    @Test
    public void pausingLetsGoOfTheLocksAndAFailedVideoIsFollowedOnceByTheNext() {
        openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        int index = Host.service.getCurrentVideoIndex();
        // The service's private wake lock: pause must release it and start must take it again.
        PowerManager.WakeLock wakeLock = Host.field(Host.service, "wakeLock");
        Host.service.pause();
        assertFalse(wakeLock.isHeld());
        Host.service.start();
        assertTrue(wakeLock.isHeld());

        // an error of the player: the next video is tried, and no other
        shadowOf((MediaPlayer) Host.field(Host.service, "mediaPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertEquals(index + 1, Host.service.getCurrentVideoIndex());

        // a stopped player is not started again
        Host.service.stop();
        // After stop, start leaves the state at Stopped.
        Host.service.start();
        assertEquals(SSYouTubeVideoServiceState.Stopped, Host.service.getState());
    }

    @Test
    public void aVideoWhoseThumbnailFailsToLoadStillHasItsNotification() {
        // The artwork URL points at an image that fails to load, and the notification must still
        // appear.
        play(video("tl00000001", "Summer Lights", "http://catalog.example/images/missing.jpg"));
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertTrue(Host.idleUntil(() -> shadowOf(Host.service).getLastForegroundNotification() != null));
    }

    @Test
    public void theDetailsOfAVideoNoLongerChosenDoNotReplaceTheChosenOne() {
        VideoData first = video("tl00000002", null, null);
        // Marked as simple data and given no title, so its details are still to be loaded.
        first.setIsSimpleData(true);
        play(first, video("tl00000001", "Summer Lights", null));
        // the user chooses the second video while the first one's details are still loading
        Host.service.prepareVideo(1, 0, true);
        // The first video's title turns non-null once its late details arrive. The checks after
        // this show that they did not replace the current video or its stream.
        assertTrue(Host.idleUntil(() -> first.title != null));
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertEquals("Summer Lights", Host.service.getCurrentVideo().title);
        assertTrue(Host.streamUrl().contains("tl00000001"));
    }

    @Test
    public void aControllerReleasedBeforeItsServiceConnectsLetsTheServiceGo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSYouTubeVideoController controller = new SSYouTubeVideoController(SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium, SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium,
                true, null, activity, null, new VideoPlaybackManager(new ArrayList<>(Arrays.asList(video("tl00000001", "Summer Lights", null))), 0), 0, SSYouTubeVideoContinuousMode.Off);
        // Released right after construction, without idling the main looper. Its connection must
        // not remain among the application's bound service connections.
        controller.release();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(Host.field(controller, "connection")));
    }

    @Test
    public void aVideoViewOutsideAnActivityLaysOutAndFollowsThePlayerWithoutAController() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A ContextWrapper around the activity gives the view a context that is not itself an
        // Activity.
        SSVideoView view = new SSVideoView(new ContextWrapper(activity));
        // its first size comes before a controller is set
        view.layout(0, 0, 640, 480);
        view.youTubeVideoControllerStateChanged(SSYouTubeVideoServiceState.Started);
        view.setFullscreen(true);
        assertTrue(view.isFullscreen());
    }
}
