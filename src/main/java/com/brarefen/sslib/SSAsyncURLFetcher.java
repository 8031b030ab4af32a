/*
 * Object fetcher contract with an added URL() string accessor.
 */
package com.brarefen.sslib;

public interface SSAsyncURLFetcher extends SSAsyncObjectFetcher {
	public String URL();
}
