/*
 * Callback given the fetcher, the fetched object and any Throwable once fetching finishes.
 */
package com.brarefen.sslib;

public interface SSAsyncObjectFetcherHandler {
	/*****************************************************************
	 * Event handlers
	 *****************************************************************/
	public void didFinishFetching(SSAsyncObjectFetcher fetcher, Object object, Throwable e);
}
