/*
 * Declares a callback with one method for a result and one for a thrown error.
 */
package com.brarefen.youtube;

public interface SSYouTubeCompletionHandler {
	void onComplete(Object result);
	void onFailure(Throwable error);
}
