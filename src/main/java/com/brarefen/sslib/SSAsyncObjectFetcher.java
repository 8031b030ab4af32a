/*
 * Contract for an object fetched asynchronously: fetchObject takes a Context and an
 * SSAsyncObjectFetcherHandler, object() returns the result, and cancel() is offered for abandoning
 * it.
 */
package com.brarefen.sslib;

import android.content.Context;

public interface SSAsyncObjectFetcher {
	/*****************************************************************
	 * Getter
	 *****************************************************************/
	public Object object();
	public String sourceDescription();
	
	/*****************************************************************
	 * Actions
	 *****************************************************************/
	public boolean fetchObject(Context context, SSAsyncObjectFetcherHandler handler);
	public void cancel();
}
