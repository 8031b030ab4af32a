/*
 * Describes one HTTP request that is configured through public fields and setters and then run by
 * startAsync. startAsync takes its context from SSApplication, checks the URL and consults a
 * URL-keyed response cache according to cachePolicy. On a cache hit it hands the cached text to
 * the handler; otherwise it sends the request through a loopj AsyncHttpClient. A successful
 * response is stored in the cache according to the policy and passed to completionHandler, and a
 * failure goes to failureHandler. A static set keeps each started request reachable until onFinish
 * or cancel removes it, and headers, user agent and body are read only when the request is sent.
 */
package com.brarefen.sslib;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class SSHttpRequest {
	/**
	 * Only ReturnCacheDataElseLoad reads the cache, in loadCache; it and
	 * ReloadIgnoringLocalCacheData both write successful responses, in storeCache;
	 * UseProtocolCachePolicy neither reads nor writes.
	 */
	public enum  SSHttpRequestCachePolicy {
		UseProtocolCachePolicy,
		ReturnCacheDataElseLoad,
		ReloadIgnoringLocalCacheData
	}

	public interface SSHttpRequestHandler {
		void completionHandler(SSHttpRequest request, String response);
		void failureHandler(SSHttpRequest request, Throwable error);
	}

	public interface SSHttpRequestLoadingCacheHandler {
		void onCompletion(String cachedResponse);
	}

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_PUT = "PUT";
	public static final String METHOD_DELETE = "DELETE";

	public String URL;
	public String method;
	public SSHttpRequestCachePolicy cachePolicy;

	public Context context;
	public SSHttpRequestHandler handler;
	public String body;
	public String contentType;
	public String userAgent;

	/**
	 * Raw text from the latest success or failure callback; it is not set when the answer comes
	 * from the cache.
	 */
	public String response;

	private boolean cancelled;
	/**
	 * Built by setBody and null when that fails, which makes a POST report failure without
	 * sending.
	 */
	private StringEntity entity;
	private AsyncHttpClient client;
	private AsyncHttpResponseHandler responseHandler;
	// loopj holds a response handler only weakly: a request is kept until its answer is handled
	private static final HashSet<SSHttpRequest> runningRequests = new HashSet<SSHttpRequest>();
	private HashMap<String, String> headers;

	public SSHttpRequest(String URL) {
		this.URL = URL;
		this.method = METHOD_GET;
		this.cachePolicy = SSHttpRequestCachePolicy.UseProtocolCachePolicy;
		this.headers = new HashMap<String, String>();
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void addHeader(String header, String value) {
		this.headers.put(header, value);
	}

	public void setOAuthToken(String token) {
		if (token != null) {
			// Replaces any earlier Authorization header; a null token leaves the headers
			// unchanged.
			this.headers.put("Authorization", "Bearer " + token);
		}
	}

	public void setMethod(String method) {
		if (method != null) {
			this.method = method;
		}
	}

	public void setBody(String body, String contentType) {
		this.body = body;
		this.contentType = contentType;

		try {
			// startAsync sends this entity, not the body string, so changing the body field
			// afterwards without calling setBody again has no effect on what is sent.
			this.entity = new StringEntity(this.body);
		} catch (Exception e) {
			this.entity = null;
			SSLog.e(this.getClass(), e.toString());
		}
	}

	public void startAsync(final SSHttpRequestHandler handler) {
		this.context = SSApplication.shared().getContext();
		this.handler = handler;

		// A null or empty URL fails at once, with null as the request argument, before any cache
		// lookup.
		if (URL == null || URL.length() == 0) {
			handler.failureHandler(null, new Exception("Invalid request."));
			SSLog.e(this.getClass(), String.format("Invalid request. URL=%s", URL));
			return;
		}

		// loadCache calls back synchronously, so the choice between cache and network is made
		// inside this call, while the network answer arrives later.
		loadCache(new SSHttpRequestLoadingCacheHandler() {
			@Override
			public void onCompletion(String cachedResponse) {
				if (cachedResponse == null) {
					// load from api
					client = new AsyncHttpClient();
					client.setUserAgent(userAgent);

					for (Map.Entry<String, String> entry : headers.entrySet()) {
						client.addHeader(entry.getKey(), entry.getValue());
					}

					final SSHttpRequest request = SSHttpRequest.this;
					responseHandler = new AsyncHttpResponseHandler() {
						@Override
				        public void onStart() {
				        }

						@Override
				        public void onSuccess(String res) {
							response = res;

			        		// The cache is written before the handler runs, so code in the handler
			        		// already sees the stored response for this URL.
			        		storeCache(response);

							if (request.handler != null) {
								request.handler.completionHandler(request, response);	
							}
						}

				        @Override
				        public void onFailure(Throwable e, String res) {
				        	response = res;

							if (request.handler != null) {
								request.handler.failureHandler(request, e);	
							}
				        }

				        @Override
				        public void onFinish() {
				        	runningRequests.remove(request);
				        }
					};

					// Added before sending so the request stays reachable until onFinish removes
					// it.
					runningRequests.add(request);
					// The method is matched case-sensitively against the four constants.
					if (method.equals(METHOD_GET)) {
						client.get(context, URL, responseHandler);
					} else if (method.equals(METHOD_DELETE)) {
						client.delete(context, URL, responseHandler);
					} else if (method.equals(METHOD_POST)) {
						if (entity != null) {
							client.post(context, URL, entity, contentType, responseHandler);
						} else {
							// No request starts here, so onFinish never runs and the entry must be
							// removed by hand.
							runningRequests.remove(request);
							handler.failureHandler(request, new Exception("Invalid request body"));
						}
					} else if (method.equals(METHOD_PUT)) {
						client.put(context, URL, entity, contentType, responseHandler);
					}
				} else {
					// load from cache
					SSHttpRequest.this.handler.completionHandler(SSHttpRequest.this, cachedResponse);
				}
			}
		});
	}

	private void loadCache(final SSHttpRequestLoadingCacheHandler handler) {
		String cachedResponse = null;

		switch (cachePolicy) {
		case ReturnCacheDataElseLoad:
			// The key is the URL alone, so method, body and headers do not separate entries; a
			// miss yields null and leads to a network load.
			cachedResponse = (String)SSCacheManager.shared().get(URL);
			break;

		default:
			break;
		}

		handler.onCompletion(cachedResponse);
	}

	private void storeCache(String response) {
		switch (cachePolicy) {
		case ReturnCacheDataElseLoad:
			SSCacheManager.shared().set(URL, response);
			break;

		case ReloadIgnoringLocalCacheData:
			SSCacheManager.shared().set(URL, response);
			break;

		default:
			break;
		}
	}

	public void cancel() {
		// cancelled() becomes true only if a network load had already created a client.
		runningRequests.remove(this);
		if (client != null) {
			client.cancelRequests(context, true);
			client = null;

			cancelled = true;
		}
	}

	public boolean cancelled() {
		return cancelled;
	}
}
