/*
 * Shows one video with a player at the top of a list and two tabs below it, one for related videos
 * and one for more videos from the same channel. readIntent stores the current VideoData, an
 * optional VideoPlaybackManager, the start index and the continuous mode from the extras written
 * by the two static setters. initVideoView builds the controller and SSVideoView from that stored
 * state. preload fills in the details, pushes the video ID and channel ID into the header and tab
 * sources, and didFinishReloading then sets the title and starts playback. When the controller
 * switches videos, setVideoData swaps the data and reloads, which repeats that path.
 */
package com.brarefen.tubeelib.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.sslib.SSTabListViewFragment;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.settings.Preferences;
import com.brarefen.tubeelib.videoplayback.VideoPlaybackManager;
import com.brarefen.tubeelib.videos.VideoCell;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.tubeelib.videos.VideosDataSource;
import com.brarefen.youtube.SSVideoView;
import com.brarefen.youtube.SSYouTubeVideoController;
import com.brarefen.youtube.SSYouTubeVideoQuality;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends SSTabListViewFragment implements SSYouTubeVideoController.SSYouTubeVideoControllerDelegate {

    private VideoData videoData;
    private SSVideoView videoView;
    private SSYouTubeVideoController videoController;
    private VideosDataSource relatedVideosDataSource;
    private VideosDataSource uploadedVideosDataSource;
    private VideoPlaybackManager playbackManager;
    private int videoIndex;
    private SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousMode;
    private VideoDataSource videoDataSource;

    /**
     * Writes the extras that readIntent reads in its non-notification branch. The list is stored
     * only when non-null, and the mode is stored as its integer value.
     */
    public static void setIntentArguments(Intent intent, ArrayList<HashMap<String, Object>> videoList, int currentVideoIndex, SSYouTubeVideoService.SSYouTubeVideoContinuousMode continuousMode) {
        if (videoList != null) {
            intent.putExtra("videoList", videoList);
        }
        intent.putExtra("videoIndex", currentVideoIndex);
        intent.putExtra("continuousMode", continuousMode.getValue());
    }

    /**
     * Marks the intent so that readIntent builds a minimal VideoData from the ID alone. No list or
     * index is written, so no playback manager is created for such launches.
     */
    public static void setIntentArgumentsForNotification(Intent intent, String videoID) {
        intent.putExtra("notification", true);
        intent.putExtra("videoID", videoID);
    }

    @Override
    protected void readIntent(Intent intent) {
        // Sequential is the default, and it is the mode kept on the notification path, which reads
        // no mode extra.
        continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential;

        boolean fromNotification = intent.getBooleanExtra("notification", false);
        if (fromNotification) {
            String videoID = intent.getStringExtra("videoID");
            videoData = new VideoData();
            videoData.videoID = videoID;
            // The simple flag tells preload to load the full details before the header and tabs
            // are updated.
            videoData.setIsSimpleData(true);
        } else {
            ArrayList<VideoData> videoList = new ArrayList<VideoData>();
            Serializable serializable = intent.getSerializableExtra("videoList");
            // A missing or non-list extra leaves videoList empty, so the index check below fails,
            // videoData stays unset and no playback manager is made.
            if (serializable instanceof ArrayList) {
                ArrayList<HashMap<String, Object>> entries = (ArrayList<HashMap<String, Object>>) serializable;
                for (HashMap<String, Object> entry : entries) {
                    VideoData videoData = new VideoData(entry);
                    videoList.add(videoData);
                }
            }
            // With the -1 default, a missing index always fails the range check. For example,
            // index 3 with a 2-entry list logs "(3 of 2)".
            videoIndex = intent.getIntExtra("videoIndex", -1);
            if (videoIndex >= 0 && videoIndex < videoList.size()) {
                videoData = videoList.get(videoIndex);
            } else {
                SSLog.e(getClass(), String.format("VideoIndex is invalid. (%d of %d)", videoIndex, videoList.size()));
            }
            int continuousMode = intent.getIntExtra("continuousMode", SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential.getValue());
            // The integer written by setIntentArguments is turned back into the enum by its
            // position in values().
            this.continuousMode = SSYouTubeVideoService.SSYouTubeVideoContinuousMode.values()[continuousMode];

            // This manager is handed to the controller in initVideoView and comes back as the
            // playback delegate in youTubeVideoControllerVideoChanged.
            if (videoList.size() > 0) {
                playbackManager = new VideoPlaybackManager(videoList, videoIndex);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Ads are enabled only when the build is not the pro edition.
        enabledAdView = !Constants.isPro();
        showActivityIndicator = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player objects after the base class teardown has run.
        releaseVideoView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Register the ListView for Context menu
        registerForContextMenu(getListView());

        // The controller is built from the playback manager, index and mode that readIntent
        // stored, so those must be set before this call.
        initVideoView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated only for rows inside the data source's count that hold a VideoItem.
        // All other rows get no context menu.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            int position = info.position;
            if (position < getDataSource().getCount()) {
                SSListViewItem item = getDataSource().getItem(position);
                if (item instanceof VideoItem) {
                    getActivity().getMenuInflater().inflate(R.menu.video_fragment_context, menu);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        // Looks the row up by the adapter's row id. The four actions use the same AppUtils helpers
        // as the options menu, and unknown ids fall back to the base class.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        SSListViewDataSource dataSource = getDataSource();

        VideoItem videoItem = (VideoItem) dataSource.getItem((int) info.id);
        VideoData videoData = null;
        if (videoItem instanceof VideoItem) {
            videoData = videoItem.getVideoData();
        }

        int itemId = item.getItemId();
        if (itemId == R.id.action_add_to_playlist) {
            AppUtils.addToPlaylist(getActivity(), videoData);
        } else if (itemId == R.id.action_share) {
            AppUtils.share(getActivity(), videoData);
        } else if (itemId == R.id.action_open_in) {
            AppUtils.openIn(getActivity(), videoData);
        } else if (itemId == R.id.action_copy_url) {
            AppUtils.copyURL(getActivity(), videoData);
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.video_fragment, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the activity title from the current videoData on every start.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void initVideoView() {
        // Reads the preferred resolution for Wi-Fi and for mobile networks from preferences, and
        // passes both to the controller.
        SSYouTubeVideoQuality qualityWiFi = SSYouTubeVideoQuality.qualityByString(SSPreferences.shared().getString(Preferences.PREF_RESOLUTION_WIFI));
        SSYouTubeVideoQuality qualityWWAN = SSYouTubeVideoQuality.qualityByString(SSPreferences.shared().getString(Preferences.PREF_RESOLUTION_WWAN));

        // Registers this fragment as the controller's delegate, so video changes come back through
        // youTubeVideoControllerVideoChanged.
        videoController = new SSYouTubeVideoController(qualityWiFi, qualityWWAN, false, null, getActivity(), this, playbackManager, videoIndex, continuousMode);

        videoView = new SSVideoView(getActivity());
        videoView.setVideoController(videoController);
        videoView.setVideoViewListener(new SSVideoView.SSVideoViewListener() {
            @Override
            public void videoViewSizeChanged(SSVideoView videoView, int width, int height) {
                SSLog.d(VideoFragment.class, String.format("surface changed. width=%d height=%d", width, height));
            }

            @Override
            public void videoViewAvailable(SSVideoView videoView, int width, int height) {
                SSLog.d(VideoFragment.class, "surface created.");
                // The controller gets a surface only once it exists and loses it when it is
                // destroyed. The null checks cover callbacks that arrive after releaseVideoView.
                if (videoController != null) {
                    videoController.setVideoView(videoView);
                }
            }

            @Override
            public void videoViewDestroyed(SSVideoView videoView) {
                SSLog.d(VideoFragment.class, "surface destroyed.");
                if (videoController != null) {
                    videoController.setVideoView(null);
                }
            }

            @Override
            public void videoViewEnterFullscreen(SSVideoView videoView) {
                enterFullscreen();
            }

            @Override
            public void videoViewLeaveFullscreen(SSVideoView videoView) {
                leaveFullscreen();
            }
        });

        // If the header source was created before this method ran, it was given a null view, so
        // the new view is attached to the header item here.
        if (videoDataSource != null)
            videoDataSource.videoScreenDataSource.videoScreenItem.setVideoView(videoView);
    }

    /**
     * Releases the controller before the view, and nulls both fields so a second call and later
     * surface callbacks do nothing.
     */
    protected void releaseVideoView() {
        if (videoController != null) {
            videoController.release();
            videoController = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    public void setVideoData(VideoData videoData) {
        // Compares by video ID, so picking a video with the same ID does not reload. A different
        // ID replaces the data and requests a reload of the list.
        if (!this.videoData.videoID.equals(videoData.videoID)) {
            this.videoData = videoData;
            requestReloading();
        }
    }

    /**
     * Pushes the current video into each data source that already exists. The header gets the
     * whole VideoData, the related tab is keyed by the video ID, and the uploads tab by the
     * channel ID.
     */
    protected void updateVideoData() {
        if (videoDataSource != null) {
            videoDataSource.setVideoData(videoData);
        }
        if (relatedVideosDataSource != null) {
            relatedVideosDataSource.setFeedID(videoData.videoID);
        }
        if (uploadedVideosDataSource != null) {
            uploadedVideosDataSource.setFeedID(videoData.channelID);
        }
    }

    protected void updateUI() {
        getActivity().setTitle(videoData.title);
    }

    protected void enterFullscreen() {
        // Detaches the view from the header item first, so it has only one parent when it is added
        // to the root view. It is then added full size, and sensor orientation lets the screen
        // turn to landscape.
        videoDataSource.videoScreenDataSource.videoScreenItem.setVideoView(null);

        ViewGroup rootView = (ViewGroup) getView();
        rootView.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    protected void leaveFullscreen() {
        // Reverses enterFullscreen: moves the view back into the header item and locks the screen
        // to portrait again.
        ViewGroup rootView = (ViewGroup) getView();
        rootView.removeView(videoView);

        videoDataSource.videoScreenDataSource.videoScreenItem.setVideoView(videoView);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected SSListViewDataSource createHeaderDataSource() {
        // Created once and kept across reloads. videoView may still be null at this point, which
        // is why initVideoView sets the view on the header item afterwards.
        if (videoDataSource == null) {
            videoDataSource = new VideoDataSource(getActivity(), this, videoData, videoView);
        }
        return videoDataSource;
    }

    @Override
    protected int getNumTabs() {
        // Two tabs, matching the two cases in getTabTitle and createTabDataSource.
        return 2;
    }

    @Override
    protected String getTabTitle(int tabIndex) {
        // Tab 0 is related videos, and any other index gets the "more from" title.
        return tabIndex == 0 ? getActivity().getString(R.string.related_videos) : getActivity().getString(R.string.more_from);
    }

    @Override
    protected SSListViewDataSource createTabDataSource(int tabIndex) {
        SSListViewDataSource dataSource;
        // Each tab source is created on first request and then cached. Later videos change its
        // feed through updateVideoData rather than through a new instance.
        if (tabIndex == 0) {
            if (relatedVideosDataSource == null) {
                relatedVideosDataSource = new VideosDataSource(getActivity(), this, VideosDataSource.FeedType.RelatedVideos, videoData.videoID);
            }
            dataSource = relatedVideosDataSource;
        } else {
            if (uploadedVideosDataSource == null) {
                uploadedVideosDataSource = new VideosDataSource(getActivity(), this, VideosDataSource.FeedType.UploadedVideos, videoData.channelID);
            }
            dataSource = uploadedVideosDataSource;
        }
        return dataSource;
    }

    @Override
    public void preload(final SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler handler) {
        // Only simple data, such as from a notification launch, is loaded in detail first. The
        // handler then gets that load's error, or null, after the sources are updated. Otherwise
        // it completes at once with no error.
        if (videoData != null && videoData.isSimpleData()) {
            videoData.loadDetailedVideoData(new VideoData.VideoDataLoadingCompletionHandler() {
                @Override
                public void onCompletion(Throwable e) {
                    updateVideoData();
                    handler.didFinishReloading(null, e);
                }
            });
        } else {
            updateVideoData();
            handler.didFinishReloading(null, null);
        }
    }

    @Override
    protected void didFinishReloading(Throwable e) {
        super.didFinishReloading(e);
        // Takes the VideoData back from the header source after each reload, then updates the
        // title and starts playback.
        videoData = videoDataSource.getVideoData();
        updateUI();
        videoController.play();
    }

    ///
    /// SSYouTubeVideoControllerDelegate
    ///
    @Override
    public void youTubeVideoControllerVideoChanged(SSYouTubeVideoController controller, SSYouTubeVideoService.SSYouTubeVideoPlaybackDelegate playbackDelegate, int videoIndex) {
        // The delegate is the VideoPlaybackManager given to the controller. Only a non-null entry
        // that is a different object from the current one reaches setVideoData, which then
        // compares IDs.
        VideoPlaybackManager playbackManager = (VideoPlaybackManager) playbackDelegate;
        VideoData videoData = playbackManager.getVideoData(videoIndex);
        if (videoData != null && this.videoData != videoData) {
            setVideoData(videoData);
        }
    }

    @Override
    public void youTubeVideoControllerVideoDidFinish(SSYouTubeVideoController controller, SSYouTubeVideoService.SSYouTubeVideoPlaybackDelegate playbackDelegate, int videoIndex) {
    }

    @Override
    public void onListViewCellSelected(SSListViewCell cell) {
        // Opens a new VideoActivity with the current tab's whole list and the tapped item's
        // position, always in Sequential mode. Tab indexes other than 0 and 1 are ignored.
        if (cell instanceof VideoCell) {
            switch (getCurrentTab()) {
                case 0:
                    startActivity(VideoActivity.intent(getActivity(), relatedVideosDataSource.videoList(), relatedVideosDataSource.getPosition(cell.item), SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential));
                    break;
                case 1:
                    startActivity(VideoActivity.intent(getActivity(), uploadedVideosDataSource.videoList(), uploadedVideosDataSource.getPosition(cell.item), SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential));
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        // The same four actions as the context menu, but applied to the video being shown.
        if (itemId == R.id.action_add_to_playlist) {
            AppUtils.addToPlaylist(getActivity(), videoData);
        } else if (itemId == R.id.action_share) {
            AppUtils.share(getActivity(), videoData);
        } else if (itemId == R.id.action_open_in) {
            AppUtils.openIn(getActivity(), videoData);
        } else if (itemId == R.id.action_copy_url) {
            AppUtils.copyURL(getActivity(), videoData);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    protected void onRotateDevice(int orientation) {
        // Outside fullscreen, landscape is forced back to portrait, so only fullscreen stays in
        // landscape. While in fullscreen, every rotation is passed on to the view.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (!videoView.isFullscreen()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }

        if (videoView.isFullscreen()) {
            videoView.onRotate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onRotateDevice(newConfig.orientation);
    }

    /**
     * Returns true when the back press was used to leave fullscreen, and false to let the caller
     * handle it.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (videoView.isFullscreen()) {
            videoView.setFullscreen(false);
            result = true;
        }

        return result;
    }
}
