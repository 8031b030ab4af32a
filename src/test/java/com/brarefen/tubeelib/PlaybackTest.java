package com.brarefen.tubeelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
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
import com.brarefen.youtube.SSVideoView;
import com.brarefen.youtube.SSYouTubeVideoQuality;
import com.brarefen.youtube.SSYouTubeVideoService.SSYouTubeVideoServiceState;

import java.time.Duration;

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
    private ChartActivity chart;

    VideoActivity openFromChart(String category, String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        ListView categories = ((SSListViewFragment) ((MainActivity.PagerAdapter) pager.getAdapter()).getItem(0)).getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(categories).contains(category)));
        Host.clickRow(categories, category);
        chart = Host.next(main, ChartActivity.class);
        ListView videos = ((ChartFragment) chart.getSupportFragmentManager().findFragmentById(R.id.ChartFragment)).getListView();
        assertTrue(Host.idleUntil(() -> Start.rows(videos).contains(title)));
        Host.clickRow(videos, title);
        return Host.next(chart, VideoActivity.class);
    }

    private boolean reaches(SSYouTubeVideoServiceState state) {
        return Host.idleUntil(() -> Host.service.getState() == state);
    }

    @Test
    public void aVideoOpenedFromAChartPlaysWithItsNotificationAndHistory() {
        openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertEquals("Summer Lights", Host.service.getCurrentVideo().title);
        assertNotNull(HistoryManager.shared().find("tl00000001"));

        assertTrue(Host.idleUntil(() -> shadowOf(Host.service).getLastForegroundNotification() != null));
        Notification notification = shadowOf(Host.service).getLastForegroundNotification();
        View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Summer Lights", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());

        Menu menu = new RoboMenu(chart);
        chart.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.action_nowplaying_pause).isVisible());
        assertFalse(menu.findItem(R.id.action_nowplaying_play).isVisible());
    }

    @Test
    public void aFinishedVideoIsFollowedByTheNextInTheList() {
        openFromChart("Rock", "Paper Dreams");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        String first = Host.service.getCurrentVideo().videoID;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        assertTrue(Host.idleUntil(() -> Host.service.getCurrentVideo() != null && !first.equals(Host.service.getCurrentVideo().videoID)
                && Host.service.getState() == SSYouTubeVideoServiceState.Started));
    }

    @Test
    public void choosingAnotherQualityReloadsTheSourceOfThatQuality() {
        VideoActivity video = openFromChart("Pop", "Summer Lights");
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertEquals(SSYouTubeVideoQuality.SSYouTubeVideoQualityMedium, Host.service.getVideoQuality());
        SSVideoView videoView = Host.field(video.getSupportFragmentManager().findFragmentById(R.id.VideoFragment), "videoView");
        assertTrue(Host.streamUrl().contains("quality=medium"));
        videoView.videoControlBottomViewPause();
        assertTrue(reaches(SSYouTubeVideoServiceState.Paused));
        videoView.videoControlBottomViewPlay();
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        videoView.videoControlTopViewChangeQuality(SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720);
        assertTrue(reaches(SSYouTubeVideoServiceState.Started));
        assertTrue(Host.streamUrl().contains("quality=hd720"));
        assertEquals(SSYouTubeVideoQuality.SSYouTubeVideoQualityHD720, Host.service.getVideoQuality());
    }

    @Test
    public void aVideoWithoutStreamsEndsInTheErrorState() {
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
}
