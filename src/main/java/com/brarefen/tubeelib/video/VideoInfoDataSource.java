/*
 * Supplies the rows that describe one video: an author row, a ratings row and a description row,
 * each built from a VideoData. requestReloading builds them at once when the description is
 * already known. Otherwise it fetches the video by ID through SSYouTubeRequest and rebuilds
 * VideoData from the first result. The pending request doubles as the loading flag, and cancel
 * stops it. There is no paging, so requestNextPage completes at once with no items.
 */
package com.brarefen.tubeelib.video;

import android.content.Context;

import com.google.api.services.youtube.model.VideoListResponse;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.List;

public class VideoInfoDataSource extends SSListViewDataSource {

    /**
     * Non-null only while a fetch is pending, and isLoading and cancel rely on this.
     */
    private SSYouTubeRequest request;

    /**
     * Replaced by the fetched data when a reload has to go to the network.
     */
    public VideoData videoData;

    public VideoInfoDataSource(Context ctx) {
        this(ctx, null);
    }

    public VideoInfoDataSource(Context ctx, SSListViewActionListener actionListener) {
        super(ctx, actionListener);
    }

    public VideoInfoDataSource(Context ctx, SSListViewActionListener actionListener, VideoData videoData) {
        this(ctx, actionListener);
        this.videoData = videoData;
    }

    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }

    @Override
    public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
        boolean result = false;

        try {
            // A non-null description is taken to mean the data is complete. The rows are then
            // rebuilt inside a begin/end update pair, and completion is reported before the method
            // returns.
            if (videoData.description != null) {
                VideoAuthorItem videoAuthorItem;
                beginUpdateItems();
                clear();
                videoAuthorItem = new VideoAuthorItem(videoData);

                VideoRatingsItem videoRatingsItem = new VideoRatingsItem(videoData);
                VideoDescriptionItem videoDescriptionItem = new VideoDescriptionItem(videoData);

                add(videoAuthorItem);
                add(videoRatingsItem);
                add(videoDescriptionItem);

                endUpdateItems();

                didFinishReloading(null, completionHandler);
                result = true;
            } else {
                // The true result only means the fetch has started. Completion comes later through
                // onComplete or onFailure.
                request = new SSYouTubeRequest();
                request.listVideos(this.videoData.videoID, new SSYouTubeCompletionHandler() {
                    @Override
                    public void onComplete(Object result) {
                        clear();

                        List<?> items = null;
                        // Accepts either the API's VideoListResponse or an SSYouTubeFeed. Any
                        // other result leaves items null, so the list ends empty but the reload
                        // still finishes without an error.
                        if (result instanceof VideoListResponse) {
                            VideoListResponse videoListResponse = (VideoListResponse) result;
                            items = videoListResponse.getItems();
                        } else if (result instanceof SSYouTubeFeed) {
                            SSYouTubeFeed feed = (SSYouTubeFeed) result;
                            items = feed.entries;
                        }

                        if (items != null) {
                            // Only the first entry is used
                            for (Object item : items) {
                                // Replaces videoData with the fetched item, so callers reading it
                                // after the reload see the loaded details.
                                videoData = new VideoData(item);

                                VideoAuthorItem videoAuthorItem = new VideoAuthorItem(videoData);
                                VideoRatingsItem videoRatingsItem = new VideoRatingsItem(videoData);
                                VideoDescriptionItem videoDescriptionItem = new VideoDescriptionItem(videoData);

                                add(videoAuthorItem);
                                add(videoRatingsItem);
                                add(videoDescriptionItem);

                                break;
                            }
                        }

                        notifyDataSetChanged();
                        // Cleared before the handler runs, so isLoading already returns false
                        // inside the completion.
                        request = null;
                        didFinishReloading(null, completionHandler);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        SSLog.e(VideoInfoDataSource.class, "onFailure:" + e.toString());
                        request = null;
                        didFinishReloading(e, completionHandler);
                    }
                });
                result = true;
            }
        } catch (Exception e) {
            // An exception while starting the reload, such as from a null videoData, is reported
            // through the handler. The method still returns true because completion has been
            // delivered.
            SSLog.e(getClass(), "Error: " + e.toString());
            didFinishReloading(e, completionHandler);
            result = true;
        }

        return result;
    }

    @Override
    public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
        // Reports an empty, error-free next page at once, since these rows have no further pages.
        didFinishLoadingNextPage(null, null, completionHandler);

        return true;
    }

    @Override
    public boolean isLoading() {
        return request != null;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
