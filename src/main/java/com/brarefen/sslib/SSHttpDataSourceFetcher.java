/*
 * Loads list items from an HTTP response. A reload first asks requestCache for a cached response
 * string and starts an asynchronous request to URL, using cachePolicy, only when none comes back.
 * Whichever string arrives is parsed on a background task into a fresh list. That list then
 * replaces the current items inside one begin/end update, and didFinishReloading reports success
 * or the error. The request and asyncTask fields serve as the loading state: they are cleared on
 * each completion or failure path and by cancel.
 */
package com.brarefen.sslib;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public class SSHttpDataSourceFetcher extends SSListViewDataSource {
	/**
	 * Read when a reload goes to the network, so changing it affects only later reloads; the one-
	 * and two-argument constructors leave it null.
	 */
	public String URL;
	public SSHttpRequest.SSHttpRequestCachePolicy cachePolicy;

	/**
	 * Non-null only while a network request is in flight.
	 */
	private SSHttpRequest request;
	/**
	 * Non-null only while a response is being parsed into items in the background.
	 */
	private SSAsyncTask<Object> asyncTask;

	public SSHttpDataSourceFetcher(Context context) {
		this(context, null);
	}

	public SSHttpDataSourceFetcher(Context context, SSListViewActionListener actionListener) {
		this(context, actionListener, null);
	}

	public SSHttpDataSourceFetcher(Context context, SSListViewActionListener actionListener, String URL) {
		super(context, actionListener);
		this.URL = URL;

		this.cachePolicy = SSHttpRequest.SSHttpRequestCachePolicy.UseProtocolCachePolicy;
	}

	/**
	 * Parsing hook run inside the background task; the base version adds nothing, so a reload ends
	 * with an empty item list unless a subclass fills itemsTobeLoaded.
	 */
	protected void insertResponseDataToItems(String response, ArrayList<SSListViewItem> itemsTobeLoaded) {

	}

	@Override
	public void requestCache(final SSListViewDataSourceCacheCompletionHandler completionHandler) {
		// Always reports no cached data, so each reload with this base version goes to the
		// network.
		completionHandler.onCompletion(null, null);
	}

	@Override
	public boolean requestReloading(final SSListViewDataSourceReloadingCompletionHandler completionHandler) {
		requestCache(new SSListViewDataSourceCacheCompletionHandler() {
			@Override
			public void onCompletion(Object object, Throwable e) {
				if (object != null) {
					// A cached result is expected to be the raw response string and is parsed
					// exactly like a network response.
					requestToLoadItemsInBackground(completionHandler, (String)object);
				} else {
					try {
						// load from server
						request = new SSHttpRequest(URL);
						request.cachePolicy = cachePolicy;
						request.startAsync(new SSHttpRequest.SSHttpRequestHandler() {
							@Override
							public void completionHandler(SSHttpRequest request, String response) {
								requestToLoadItemsInBackground(completionHandler, response);
								// asyncTask is assigned before this line runs, so isLoading does
								// not fall to false between download and parse.
								SSHttpDataSourceFetcher.this.request = null;
							}

							@Override
							public void failureHandler(SSHttpRequest request, Throwable error) {
								SSLog.e(SSHttpDataSourceFetcher.class, "Failed " + error.toString());
								SSHttpDataSourceFetcher.this.request = null;

								didFinishReloading(error, completionHandler);
							}
						});
					} catch (Exception err) {
						// Errors thrown while creating or starting the request reach the caller
						// the same way as asynchronous failures.
						didFinishReloading(err, completionHandler);
					}
				}
			}
		});

		// Returns true at once; the outcome arrives later through completionHandler.
		return true;
	}

	private void requestToLoadItemsInBackground(final SSListViewDataSourceReloadingCompletionHandler completionHandler, final String response) {
		// Filled off the current list, so the existing items stay visible until onComplete swaps
		// them.
		final ArrayList<SSListViewItem> loadedItems = new ArrayList<SSListViewItem>();

		asyncTask = new SSAsyncTask<Object>();
		asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
			@Override
			public Object doInBackground() throws IOException {
				reloadItemsInBackground(response, loadedItems);
				return null;
			}

			@Override
			public void onComplete(Object result) {
				// Clearing and adding between begin and end makes the swap one update rather than
				// an empty list followed by the new one.
				beginUpdateItems();
				clear();
				addAll(loadedItems);
				endUpdateItems();
				asyncTask = null;

				didFinishReloading(null, completionHandler);
			}

			@Override
			public void onFailure(Throwable e) {
				asyncTask = null;

				didFinishReloading(e, completionHandler);
			}
		});
	}

	/**
	 * Overridable step run on the background task; by default it only delegates to
	 * insertResponseDataToItems.
	 */
	protected void reloadItemsInBackground(String response, ArrayList<SSListViewItem> itemsTobeLoaded) {
		insertResponseDataToItems(response, itemsTobeLoaded);
	}

	@Override
	public boolean requestNextPage(final SSListViewDataSourceLoadingNextPageCompletionHandler completionHandler) {
		// No paging: each next-page request finishes immediately with null results.
		didFinishLoadingNextPage(null, null, completionHandler);

		return true;
	}

	@Override
	public boolean isLoading() {
		return request != null || asyncTask != null;
	}

	@Override
	public void cancel() {
		super.cancel();

		// Clearing both fields makes isLoading report false right after cancel.
		if (request != null) {
			request.cancel();
			request = null;
		}

		if (asyncTask != null) {
			asyncTask.cancel(false);
			asyncTask = null;
		}
	}
}
