/*
 * Feeds a list view with videos fetched page by page through YouTube requests. requestReloading
 * resets the page token and loads with clearing, while requestNextPage loads with the stored token
 * and appends. Both go through load, whose callback wraps each response entry in a VideoItem,
 * stores the token for the next page and clears the request field. A non-null request means a load
 * is running, and a non-null token means another page exists. videoList exports the loaded items'
 * data as maps.
 */
package com.brarefen.tubeelib.videos;

import android.content.Context;

import com.google.api.services.youtube.model.SearchListResponse;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VideosDataSource extends SSListViewDataSource {

	public enum FeedType {
		RelatedVideos,
		UploadedVideos
	}
	
	/**
	 * Selects which request method load calls; feedID is passed to it as the feed identifier.
	 */
	private FeedType feedType;
	public String feedID;
	
	/**
	 * Taken from each response; null on first load or when the last response had no further page,
	 * which makes hasNextPage false.
	 */
	private String nextPageToken;
	/**
	 * Non-null only while a request is outstanding; the success, failure, exception and cancel
	 * paths all set it back to null.
	 */
	private SSYouTubeRequest request;

	public VideosDataSource(Context context) {
		this(context, null);
	}

	public VideosDataSource(Context context,
			SSListViewActionListener actionListener) {
		super(context, actionListener);
	}
	
	public VideosDataSource (Context context,
			SSListViewActionListener actionListener,
			FeedType feedType, String feedID) {
		super (context, actionListener);
		this.feedType = feedType;
		this.feedID = feedID;
	}
	
	public void setFeedID (String feedID) {
		this.feedID = feedID;
	}
	
	public void setFeedType (FeedType feedType) {
		this.feedType = feedType;
	}
	
	/**
	 * When clear is true (reload) existing items are dropped before the new ones are added; when
	 * false (next page) they are appended. Every path nulls request before calling
	 * completionHandler, so isLoading is already false inside the callback.
	 */
	private void load (final SSListViewDataSourceReloadingCompletionHandler completionHandler, final boolean clear) {
		try {
			SSYouTubeCompletionHandler handler = new SSYouTubeCompletionHandler() {
	
				@Override
				public void onComplete(Object object) {
					// Clearing and adding happen between beginUpdateItems and endUpdateItems, so
					// they form one update batch.
					VideosDataSource.this.beginUpdateItems ();
					
					if (clear) {
						VideosDataSource.this.clear ();
					}
					
					List items = null;
					// Two response shapes are accepted; for any other object items stays null,
					// nothing is added and nextPageToken keeps its old value.
					if (object instanceof SearchListResponse) {
						SearchListResponse searchListResp = (SearchListResponse)object;
						items = searchListResp.getItems();
						nextPageToken = searchListResp.getNextPageToken();
					} else if (object instanceof SSYouTubeFeed) {
						SSYouTubeFeed searchFeed = (SSYouTubeFeed) object;
						items = searchFeed.entries;
						nextPageToken = searchFeed.getNextLink();
					}
					
					if (items != null) {
						for (Iterator iterator = items.iterator(); iterator.hasNext();) {
							Object entry = iterator.next();
							
							// Each entry is passed to VideoData as a raw Object, whichever of the
							// two response shapes it came from.
							VideoData videoData = new VideoData(entry);
							
							VideoItem videoItem = new VideoItem ();
							videoItem.setVideoData(videoData);
							
							VideosDataSource.this.add (videoItem);
						}
						
					}
					
					VideosDataSource.this.endUpdateItems ();
					
					request = null;
					
					completionHandler.didFinishReloading(this, null);
				}
	
				@Override
				public void onFailure(Throwable e) {
					SSLog.e (VideosDataSource.class, "onFailure:" + e.toString());
					request = null;
					
					completionHandler.didFinishReloading(this, e);
				}
	
			};
			
			request = new SSYouTubeRequest ();
			
			// Both branches pass the current nextPageToken, which is null for a first page.
			switch (feedType) {
			case RelatedVideos:
				request.relatedVideos(feedID, nextPageToken, handler);
				break;
			case UploadedVideos:
				request.uploadedVideos(feedID, nextPageToken, handler);
				break;
			}
		} catch (Exception e) {
			SSLog.e(getClass(), "Error: " + e.toString());
			request = null;
			completionHandler.didFinishReloading(this, e);
		}
	}	

	@Override
	public boolean requestReloading(
			final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		// Forgets the old token so load starts again from the first page.
		nextPageToken = null;
		load(new SSListViewDataSourceReloadingCompletionHandler() {
			
			@Override
			public void didFinishReloading(Object object, Throwable e) {
				// Adapts the internal callback to the base class's reload notification.
				VideosDataSource.this.didFinishReloading(e, completionHandler);
			}
		}, true);
		
		return true;
	}

	@Override
	public boolean requestNextPage(
			final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		load(new SSListViewDataSourceReloadingCompletionHandler() {
			
			@Override
			public void didFinishReloading(Object object, Throwable e) {
				// The same internal callback is routed to the next-page notification instead, with
				// no result object.
				VideosDataSource.this.didFinishLoadingNextPage(null, e, completionHandler);
			}
		}, false);
		
		return true;
	}

	@Override
	public boolean isLoading() {
		return request != null;
	}

	@Override
	public boolean hasNextPage() {
		return nextPageToken != null;
	}

	@Override
	public void cancel() {
		// Also clears request so isLoading reports false at once.
		super.cancel ();
		
		if (request != null) {
			request.cancel ();
		}
		request = null;
	}

	/**
	 * Collects the data map of each VideoItem with non-null data, in list order; items of other
	 * types are skipped.
	 */
	public ArrayList<HashMap<String, Object>> videoList () {
		ArrayList<HashMap<String, Object>> videoList = new ArrayList<HashMap<String,Object>>();
		
		for (int i=0; i<getCount(); i++) {
			SSListViewItem item = getItem(i);

			if (item instanceof VideoItem) {
				VideoItem videoItem = (VideoItem)item;
				VideoData data = videoItem.getVideoData();
				if (data != null) {
					videoList.add(data.map());
				}
			}
		}
		
		return videoList;
	}
}
