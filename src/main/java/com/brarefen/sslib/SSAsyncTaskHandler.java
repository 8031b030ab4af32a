/*
 * Background work returning T, then a completion or failure callback.
 */
package com.brarefen.sslib;

public interface SSAsyncTaskHandler<T> {
	public T doInBackground() throws Throwable;
	public void onComplete(T result);
	public void onFailure(Throwable e);
}
