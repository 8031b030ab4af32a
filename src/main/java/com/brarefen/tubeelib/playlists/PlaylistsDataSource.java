/*
 * Loads YouTube playlists for the signed-in account into a paged list view, turning each returned
 * entry into a PlaylistItem. requestReloading resets the paging cursors and replaces the list,
 * while requestNextPage appends to it. Both go through load, which reports back through a wrapped
 * callback so the base class's reload or next-page completion runs. The in-flight request doubles
 * as the loading flag, and cancel stops it.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;

import com.google.api.services.youtube.model.PlaylistListResponse;
import com.brarefen.sslib.SSAccount;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSLog;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.List;

public class PlaylistsDataSource extends SSListViewDataSource {
    // パーツ
    private SSYouTubeRequest request;
    /**
     * Passed to every playlist query; the shorter constructors leave it null.
     */
    private String channelID;
    /**
     * Taken from a PlaylistListResponse and reset to null on each reload.
     */
    private String nextPageToken;
    /**
     * Taken from an SSYouTubeFeed and sent with each query; hasNextPage is true only while it is
     * non-null.
     */
    private String nextPageLink;

    public PlaylistsDataSource(Context context)
    {
        this(context, null);
    }

    public PlaylistsDataSource(Context context, SSListViewActionListener actionListener)
    {
        this(context, actionListener, null);
    }

    public PlaylistsDataSource(Context context, SSListViewActionListener actionListener, String channelID)
    {
        super(context, actionListener);
        this.channelID = channelID;
    }

    // ------------------------------------------------------------------------
    // 既存のリストに追加するか、新しくするか
    // ------------------------------------------------------------------------
    private void load(final SSListViewDataSourceReloadingCompletionHandler completionHandler, final boolean clear)
    {
        try {
            SSAccount account = SSAccountManager.shared().currentAccount();
            if (account != null && account.isSignedIn()) {
                // A non-null request marks a load in flight, so isLoading reads true until
                // onComplete, onFailure or cancel clears it.
                request = new SSYouTubeRequest();
                // On a reload nextPageLink is null here, so the query starts from the first page.
                request.listPlaylist(channelID, nextPageLink, new SSYouTubeCompletionHandler() {
                    @Override
                    public void onComplete(Object response) {
                        // Every item change, including the clear on reload, happens between
                        // beginUpdateItems and endUpdateItems.
                        beginUpdateItems();

                        // すべてクリアする
                        if (clear) clear();

                        // For any other response type this stays null, so nothing is added and
                        // neither cursor changes.
                        List<?> entries = null;

                        // Each response type updates only its own cursor, so after a
                        // PlaylistListResponse nextPageLink keeps its previous value.
                        if (response instanceof PlaylistListResponse) {
                            entries = ((PlaylistListResponse) response).getItems();
                            nextPageToken = ((PlaylistListResponse) response).getNextPageToken();
                        } else if (response instanceof SSYouTubeFeed) {
                            SSYouTubeFeed feed = (SSYouTubeFeed)response;
                            entries = feed.entries;
                            nextPageLink = feed.getNextLink();
                        }

                        // 追加
                        if (entries != null) {
                            // Each raw entry is wrapped in PlaylistData and an item, in the order
                            // the response lists them.
                            for (Object data : entries) {
                                PlaylistData playlistData = new PlaylistData(data);
                                PlaylistItem item = new PlaylistItem();
                                item.setPlaylistData(playlistData);
                                PlaylistsDataSource.this.add(item);
                            }
                        }

                        endUpdateItems();

                        // Cleared before the handler runs, so isLoading already reads false inside
                        // it.
                        request = null;

                        completionHandler.didFinishReloading(this, null);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // On failure the list and both cursors are left as they were.
                        SSLog.e(PlaylistsDataSource.class, error.toString());
                        request = null;
                        completionHandler.didFinishReloading(this, error);
                    }
                });
            }
            else {
                // Without a signed-in account the list is emptied and reported as a success with
                // no error, on next-page requests as well.
                beginUpdateItems();
                clear();
                endUpdateItems();
                completionHandler.didFinishReloading(this, null);
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the request are reported through the same handler
            // instead of propagating.
            SSLog.e(getClass(), "Error: " + e.toString());
            completionHandler.didFinishReloading(this, e);
        }
    }

    // ------------------------------------------------------------------------
    // すべて新しくする
    // ------------------------------------------------------------------------
    @Override
    public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler)
    {
        // Resetting both cursors makes load fetch the first page again.
        nextPageToken = null;
        nextPageLink = null;
        load(new SSListViewDataSourceReloadingCompletionHandler() {
            @Override
            public void didFinishReloading(Object source, Throwable error) {
                PlaylistsDataSource.this.didFinishReloading(error, completionHandler);
            }
        }, true);
        // Always true; the outcome arrives later through the completion handler.
        return true;
    }

    // ------------------------------------------------------------------------
	// 次のページ
    // ------------------------------------------------------------------------
    @Override
    public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler)
    {
        // Passing false appends to the current items, using whatever nextPageLink the last
        // response left.
        load(new SSListViewDataSourceReloadingCompletionHandler() {
            @Override
            public void didFinishReloading(Object source, Throwable error) {
                PlaylistsDataSource.this.didFinishLoadingNextPage(null, error, completionHandler);
            }
        }, false);
        return true;
    }

    // ------------------------------------------------------------------------
    // ロード中
    // ------------------------------------------------------------------------
    @Override
    public boolean isLoading()
    {
        return request != null;
    }

    // ------------------------------------------------------------------------
    // ページがあるか
    // ------------------------------------------------------------------------
    @Override
    public boolean hasNextPage()
    {
        return nextPageLink != null;
    }

    // ------------------------------------------------------------------------
    // キャンセル
    // ------------------------------------------------------------------------
    @Override
    public void cancel()
    {
        // The base class is cancelled first, then the pending request is stopped and cleared so
        // isLoading turns false.
        super.cancel();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
