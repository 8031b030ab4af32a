/*
 * Loads YouTube video search results for a keyword into list items, page by page. requestReloading
 * clears the paging state and replaces the list. requestNextPage appends the next page. Both go
 * through load, which sends one asynchronous request and, when a response arrives, turns each
 * result into a VideoItem. The request field is non-null only while a request is in flight, and
 * isLoading and cancel both rely on that.
 */
package com.brarefen.tubeelib.search;

import android.content.Context;

import com.google.api.services.youtube.model.SearchListResponse;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeFeed;
import com.brarefen.youtube.SSYouTubeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchVideoDataSource extends SSListViewDataSource {

	/**
	 * The fragment sets this through the constructor. Null or empty means load only empties the
	 * list.
	 */
	public String keyword;
	private SSYouTubeRequest request;
	private String nextPageToken;
	/**
	 * The continuation link passed to searchVideos. Null asks for the first page.
	 */
	private String nextPageLink;
	
	public SearchVideoDataSource(Context ctx) {
		this(ctx, null);
	}

	public SearchVideoDataSource(Context ctx, SSListViewActionListener actionListener) {
		super(ctx, actionListener);
	}

	public SearchVideoDataSource(Context ctx, SSListViewActionListener actionListener, String keyword) {
		super(ctx, actionListener);
		this.keyword = keyword;
	}

	private void load(final SSListViewDataSourceReloadingCompletionHandler completionHandler, final boolean clear) {
		try {
			// With no keyword, no request is made and the handler is called with no error. The
			// list is empty and no page link remains.
			if (this.keyword == null || this.keyword.length() == 0) {
				// nothing to search for: just empty the list
				this.beginUpdateItems();
				this.clear();
				this.endUpdateItems();
				completionHandler.didFinishReloading(this, null);
			}
			else {
				this.request = new SSYouTubeRequest();
				
				this.request.searchVideos(this.keyword, "relevance", nextPageLink, new SSYouTubeCompletionHandler() {

					@Override
					public void onComplete(Object response) {
						// The list is cleared and the new items are added inside a single
						// begin/end batch, so a reload replaces the rows in one refresh.
						SearchVideoDataSource.this.beginUpdateItems();

						if (clear) {
							SearchVideoDataSource.this.clear();
						}

						List items = null;
						
						// the response is either a Data API result or a feed
						if (response instanceof SearchListResponse) {
							SearchListResponse listResponse = (SearchListResponse)response;
							items = listResponse.getItems();
							SearchVideoDataSource.this.nextPageToken = listResponse.getNextPageToken();
						}
						else if (response instanceof SSYouTubeFeed) {
							SSYouTubeFeed feed = (SSYouTubeFeed)response;
							items = feed.entries;
							SearchVideoDataSource.this.nextPageLink = feed.getNextLink();
														
						}
						
						if (items != null) {
							for (Object object : items) {
								VideoData videoData = new VideoData(object);
								VideoItem item = new VideoItem();
								item.setVideoData(videoData);
								SearchVideoDataSource.this.add(item);
							}
						}

						SearchVideoDataSource.this.endUpdateItems();

						// The request is released before the handler runs, so isLoading already
						// reports false when the caller reacts.
						SearchVideoDataSource.this.request = null;
						
						// Here "this" is the anonymous handler rather than the data source. Both
						// wrapping handlers ignore the sender argument.
						completionHandler.didFinishReloading(this, null);
					}

					@Override
					public void onFailure(Throwable ex) {
						SSLog.e(SearchVideoDataSource.class, "onFailure:" + ex.toString());
						
						SearchVideoDataSource.this.request = null;
						
						completionHandler.didFinishReloading(this, ex);
					}
				});
			}
		}
		catch (Exception ex) {
			SSLog.e(this.getClass(), "Error: " + ex.toString());
			completionHandler.didFinishReloading(this, ex);
		}	
	}	
	
	@Override
	public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		// Both paging values are reset so that load sends a null link and fetches the first page
		// again.
		this.nextPageToken = null;
		this.nextPageLink = null;
		
		this.load(new SSListViewDataSourceReloadingCompletionHandler() {			
			@Override
			public void didFinishReloading(Object sender, Throwable ex) {
				SearchVideoDataSource.this.didFinishReloading(ex, completionHandler);				
			}
		}, true);
		
		return true;
	}

	@Override
	public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		// Passing false keeps the existing items, and the nextPageLink stored by the previous
		// response picks the page.
		this.load(new SSListViewDataSourceReloadingCompletionHandler() {			
			@Override
			public void didFinishReloading(Object sender, Throwable ex) {
				SearchVideoDataSource.this.didFinishLoadingNextPage(null, ex, completionHandler);				
			}
		}, false);
		
		return true;
	}
	
	@Override
	public boolean isLoading() {
		return this.request != null;
	}

	@Override
	public boolean hasNextPage() {
		// More pages are reported only while a feed response has left a next link.
		return this.nextPageLink != null;
	}

	@Override
	public void cancel() {
		super.cancel();

		// Cancelling drops the pending request, so isLoading returns false and its handler is no
		// longer needed.
		if (this.request != null) {
			this.request.cancel();
			this.request = null;
		}
	}
	
	/**
	 * Collects the map of each VideoItem that has video data, in list order. Other items are
	 * skipped, so the result can be shorter than getCount().
	 */
	public ArrayList<HashMap<String, Object>> videoList() {
		ArrayList<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();

		for(int i = 0; i < this.getCount(); i++) {
			SSListViewItem item = this.getItem(i);
			if (item instanceof VideoItem) {
				VideoItem videoItem = (VideoItem)item;
				if (videoItem.getVideoData() != null) {
					results.add(videoItem.getVideoData().map());
				}
			}
		}

		return results;
	}
}
