/*
 * Loads a YouTube playlist into list items and pages through it. requestReloading resets the page
 * cursors and calls requestPlaylist with clear set, while requestNextPage calls it without clear
 * so new rows are appended. requestPlaylist accepts two result shapes: an API
 * PlaylistItemListResponse and an SSYouTubeFeed. Each entry becomes a VideoItem wrapping a
 * PlaylistVideoData. requestChannelAndPlaylist can first resolve a channel's playlist ID from a
 * PlaylistType and then load that playlist. The two request fields are non-null only while a
 * request is in flight, and isLoading and cancel read them.
 */
package com.brarefen.tubeelib.playlist;

import android.content.Context;

import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.channel.ChannelData;
import com.brarefen.tubeelib.playlists.PlaylistData;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlaylistDataSource extends SSListViewDataSource {

    /**
     * Picks which of the channel's playlist IDs requestChannelAndPlaylist reads from ChannelData,
     * such as UPLOADS mapping to uploadsPlaylistID.
     */
    public enum PlaylistType {
        LIKES,
        FAVORITES,
        UPLOADS,
        WATCH_HISTORY,
        WATCH_LATER
    }

    /**
     * While this stays 2, requestReloading loads playlistID directly and never takes the
     * channel-lookup branch.
     */
    private int APIVersion = 2;
    private String playlistID;
    /**
     * Set only from PlaylistItemListResponse results; requestPlaylist does not pass it to the
     * request.
     */
    private String nextPageToken;
    /**
     * Passed to listPlaylistItems as the page to fetch and set from each feed's next link;
     * hasNextPage reads it and requestReloading nulls it.
     */
    private String nextPageLink;
    public String channelID;
    public PlaylistType type;
    public PlaylistData playlistData;

    /**
     * Both request fields are nulled in their completion callbacks, so isLoading reports true only
     * while one is in flight.
     */
    private SSYouTubeRequest channelRequest;
    private SSYouTubeRequest playlistRequest;

    public PlaylistDataSource(Context ctx,
                              SSListViewActionListener listener) {
        super(ctx, listener);
    }

    /**
     * data must be non-null because its playlistID is read here; requestPlaylist later also reads
     * its contentUrl.
     */
    public PlaylistDataSource(Context ctx,
                              SSListViewActionListener listener,
                              PlaylistData data) {
        super(ctx, listener);
        this.playlistData = data;
        this.playlistID = data.playlistID;
    }

    /**
     * playlistID stays null here until requestChannelAndPlaylist resolves it from the channel.
     */
    public PlaylistDataSource(Context ctx,
                              SSListViewActionListener listener,
                              String channelID,
                              PlaylistType type) {
        super(ctx, listener);
        this.channelID = channelID;
        this.type = type;
    }

    public PlaylistDataSource(Context ctx) {
        this(ctx, null);
    }

    /**
     * Sends one page request and fills the list in the callback; clear true replaces the current
     * rows, false appends. completionHandler runs once on success, on failure or on a thrown
     * exception.
     */
    protected boolean requestPlaylist(String playlistID,
                                      final SSListViewDataSourceReloadingCompletionHandler completionHandler,
                                      final boolean clear) {

        try {
            this.playlistRequest = new SSYouTubeRequest();
            // A null nextPageLink asks for the first page; after each feed result it holds the
            // following page's link.
            this.playlistRequest.listPlaylistItems(playlistID, this.playlistData.contentUrl, this.nextPageLink, new SSYouTubeCompletionHandler() {
                @Override
                public void onComplete(Object result) {
                    // Clearing and adding happen between beginUpdateItems and endUpdateItems, so
                    // the list is updated once per page.
                    beginUpdateItems();
                    if (clear) {
                        clear();
                    }
                    List listItems = null;
                    // Only the matching branch updates its cursor; any other result type leaves
                    // listItems null.
                    if (result instanceof PlaylistItemListResponse) {
                        listItems = ((PlaylistItemListResponse) result).getItems();
                        nextPageToken = ((PlaylistItemListResponse) result).getNextPageToken();
                    } else if (result instanceof SSYouTubeFeed) {
                        SSYouTubeFeed feed = (SSYouTubeFeed)result;
                        listItems = feed.entries;
                        nextPageLink = feed.getNextLink();
                    }
                    // With no items, the list is still closed and the handler still runs, so a
                    // reload with clear set ends empty.
                    if (listItems != null) {
                        Iterator<Object> iterator = listItems.iterator();
                        while (iterator.hasNext()) {
                            Object playlistItem = iterator.next();
                            // playlistItem is declared Object, so this binds to the
                            // PlaylistVideoData(Object) constructor whatever the runtime type is.
                            PlaylistVideoData data = new PlaylistVideoData(playlistItem);
                            VideoItem item = new VideoItem();
                            item.setVideoData(data);
                            add(item);
                        }
                    }
                    endUpdateItems();
                    // Nulled before notifying, so isLoading is already false when the handler
                    // runs.
                    playlistRequest = null;
                    // Here this is the anonymous completion handler; the wrappers in this class
                    // ignore src.
                    completionHandler.didFinishReloading(this, null);
                }
                @Override
                public void onFailure(Throwable error) {
                    SSLog.e(PlaylistDataSource.class, "onFailure:" + error.toString());
                    playlistRequest = null;
                    completionHandler.didFinishReloading(this, error);
                }
            });
        } catch (Exception e) {
            SSLog.e(getClass(), "Error: " + e.toString());
            // Exceptions thrown while building or sending the request reach the caller through the
            // same handler as a network failure.
            completionHandler.didFinishReloading(this, e);
        }
        return true;
    }

    /**
     * Looks up the channel, maps type to one of its playlist IDs, then loads that playlist with
     * clear set. Each outcome ends in didFinishReloading with the caller's handler.
     */
    protected boolean requestChannelAndPlaylist(String channelID, final PlaylistType type, final SSListViewDataSourceReloadingCompletionHandler completionHandler) {

        try {
            this.channelRequest = new SSYouTubeRequest();
            this.channelRequest.channels(channelID, false, new SSYouTubeCompletionHandler() {
                @Override
                public void onComplete(Object result) {
                    // Cleared first, so isLoading stays true only if the playlist request starts
                    // below.
                    channelRequest = null;

                    ChannelListResponse response = (ChannelListResponse) result;
                    List<Channel> channels = response.getItems();
                    Iterator<Channel> iterator = channels.iterator();
                    // Only the first channel in the response is used.
                    if (iterator.hasNext()) {
                        Channel channel = iterator.next();
                        if (channel.getKind().equals("youtube#channel")) {
                            ChannelData data = new ChannelData(channel);
                            String playlistID = null;
                            switch (type) {
                                case LIKES:
                                    playlistID = data.likesPlaylistID;
                                    break;
                                case FAVORITES:
                                    playlistID = data.favoritesPlaylistID;
                                    break;
                                case UPLOADS:
                                    playlistID = data.uploadsPlaylistID;
                                    break;
                                case WATCH_HISTORY:
                                    playlistID = data.watchHistoryPlaylistID;
                                    break;
                                case WATCH_LATER:
                                    playlistID = data.watchLaterPlaylistID;
                                    break;
                                default:
                                    playlistID = null;
                                    break;
                            }
                            if (playlistID != null) {
                                // Stored so that later requestNextPage and requestReloading calls
                                // use the resolved playlist.
                                PlaylistDataSource.this.playlistID = playlistID;
                                PlaylistDataSource.this.requestPlaylist(playlistID, new SSListViewDataSourceReloadingCompletionHandler() {
                                    @Override
                                    public void didFinishReloading(Object src, Throwable error) {
                                        PlaylistDataSource.this.didFinishReloading(error, completionHandler);
                                    }
                                }, true);
                            } else {
                                SSLog.e(PlaylistDataSource.class, "Invalid playlist type:" + type.toString());
                                didFinishReloading(new Exception("Invalid playlist type"), completionHandler);
                            }
                            // Returns so that a found channel never falls through to the not-found
                            // error below.
                            return;
                        }
                    }
                    // Reached when the response has no channels or the first one is not of kind
                    // youtube#channel.
                    SSLog.e(PlaylistDataSource.class, "Channel not found");
                    didFinishReloading(new Exception("Channel not found"), completionHandler);
                }
                @Override
                public void onFailure(Throwable error) {
                    SSLog.e(PlaylistDataSource.class, "onFailure:" + error.toString());
                    channelRequest = null;
                    didFinishReloading(error, completionHandler);
                }
            });
        } catch (Exception e) {
            SSLog.e(getClass(), "Error: " + e.toString());
            didFinishReloading(e, completionHandler);
        }
        return true;
    }

    /**
     * Starts a full reload from the first page and maps the result to the base class's
     * didFinishReloading.
     */
    public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
        boolean ret = true;
        // Both cursors are reset so requestPlaylist asks for the first page.
        this.nextPageToken = null;
        this.nextPageLink = null;

        if (APIVersion == 2) {
            requestPlaylist(this.playlistID, new SSListViewDataSourceReloadingCompletionHandler() {
                @Override
                public void didFinishReloading(Object src, Throwable error) {
                    PlaylistDataSource.this.didFinishReloading(error, completionHandler);
                }
            }, true);
        } else {
            // Order of preference: a known playlistID, then a channel lookup by type, otherwise an
            // immediate error.
            if (this.playlistID != null) {
                requestPlaylist(this.playlistID, new SSListViewDataSourceReloadingCompletionHandler() {
                    @Override
                    public void didFinishReloading(Object src, Throwable error) {
                        PlaylistDataSource.this.didFinishReloading(error, completionHandler);
                    }
                }, true);
            } else if (this.channelID != null) {
                ret = requestChannelAndPlaylist(this.channelID, this.type, completionHandler);
            } else {
                SSLog.e(getClass(), "Invalid request");
                didFinishReloading(new Exception("Invalid Request"), completionHandler);
            }
        }

        return ret;
    }

    /**
     * Fetches the page at nextPageLink with clear false, so rows are appended, and reports through
     * didFinishLoadingNextPage.
     */
    public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
        requestPlaylist(this.playlistID, new SSListViewDataSourceReloadingCompletionHandler() {
            @Override
            public void didFinishReloading(Object src, Throwable error) {
                didFinishLoadingNextPage(null, error, completionHandler);
            }
        }, false);
        return true;
    }

    public boolean isLoading() {
        return this.channelRequest != null || this.playlistRequest != null;
    }

    /**
     * Only the feed's next link counts here; nextPageToken does not.
     */
    public boolean hasNextPage() {
        return this.nextPageLink != null;
    }

    /**
     * Cancels the base class first, then each in-flight request, nulling the fields so isLoading
     * turns false.
     */
    public void cancel() {
        super.cancel();
        if (this.channelRequest != null) {
            this.channelRequest.cancel();
            this.channelRequest = null;
        }
        if (this.playlistRequest != null) {
            this.playlistRequest.cancel();
            this.playlistRequest = null;
        }
    }

    /**
     * Converts each VideoItem's data to a map in list order, skipping other item types and items
     * with null data; the fragment passes this list to VideoActivity.
     */
    public ArrayList<HashMap<String, Object>> videoList() {
        ArrayList<HashMap<String, Object>> videos = new ArrayList<HashMap<String, Object>>();
        for(int i = 0; i < this.getCount(); i++) {
            SSListViewItem item = this.getItem(i);
            if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem)item;
                VideoData data = videoItem.getVideoData();
                if (data != null) {
                    videos.add(data.map());
                }
            }
        }
        return videos;
    }
}
