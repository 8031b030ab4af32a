/*
 * Posts a status update to Twitter through twitter4j and obtains an access token first when
 * needed. updateStatus stores the message and handler. If no access token is set, authorize starts
 * the OAuth web view activity for a result and the update is held as pending. The host activity
 * must pass its result to handleActivityResult, which stores the token and secret, and then call
 * sendPendingRequest to post the held update or report cancellation. Posting runs as a background
 * task, and the handler gets either null or the error.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.content.Intent;

import com.brarefen.tubeelib.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class SSTwitterRequest {

	public interface SSTwitterResponseHandler {
		public void onComplete(SSTwitterRequest request, Throwable error);
	}

	/**
	 * Request code that updateStatus uses when it starts authorization.
	 */
	public final static int REQUEST_CODE_AUTHENTICATION = 32769;
	private final static String REQUEST_TYPE_UPDATE_STATUS = "REQUEST_TYPE_UPDATE_STATUS";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	private String consumerKey;
	private String consumerSecretKey;
	private String callbackURL;
	/**
	 * Set through setAccessToken or from the activity result; accessTokenSecret comes only from
	 * the result.
	 */
	private String accessToken;
	private String accessTokenSecret;
	

	private Activity activity;
	private String pendingRequest;
	/**
	 * Code of the last authorization started; handleActivityResult ignores results with other
	 * codes.
	 */
	private int requestCode;
	private String message;
	private SSTwitterResponseHandler responseHandler;

	public SSTwitterRequest(Activity activity) {
		this.activity = activity;
	}

	public void setOAuthConsumerKey(String key) {
		consumerKey = key;
	}

	public void setOAuthConsumerSecretKey(String key) {
		consumerSecretKey = key;
	}

	public void setCallbackURL(String url) {
		callbackURL = url;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public boolean authorize(int code) {
		// Only the token is checked; a token set through setAccessToken counts as authorized even
		// without a secret.
		if (accessToken == null) {
			requestCode = code;
			Intent intent = SSOAuthWebViewActivity.Intent(activity,
					consumerKey, consumerSecretKey, callbackURL);			
			activity.startActivityForResult(intent, code);
			return false;
		} else {
			return true;
		}
	}

	public boolean hasPendingRequest() {
		return pendingRequest != null;
	}

	public void sendPendingRequest() {
		if (pendingRequest != null) {
			// Cleared first, so repeated calls do nothing until another update is held.
			pendingRequest = null;

			// Both token and secret are needed; otherwise, for example when login was closed, the
			// handler receives an exception carrying the cancelled message.
			if (accessToken != null && accessTokenSecret != null) {
					updateStatus(message, responseHandler);				
			} else {
				responseHandler.onComplete(this, new Exception(activity.getString(R.string.error_cancelled)));
			}
		}
	}

	private Twitter getTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey);
		builder.setOAuthConsumerSecret(consumerSecretKey);

		AccessToken accessToken = new AccessToken(this.accessToken,
				accessTokenSecret);
		return new TwitterFactory(builder.build())
				.getInstance(accessToken);
	}

	public void updateStatus(String message, SSTwitterResponseHandler handler) {		
		this.message = message;
		responseHandler = handler;
		// authorize returns false after starting the login activity, so the update waits for
		// sendPendingRequest.
		if (authorize(REQUEST_CODE_AUTHENTICATION) == false) {
			pendingRequest = REQUEST_TYPE_UPDATE_STATUS;
		} else {			
			SSAsyncTask<Object> asyncTask = new SSAsyncTask<Object>();
			asyncTask.executeOnBackground(new SSAsyncTaskHandler<Object>() {
				@Override
				public Object doInBackground() throws Throwable {
					// Runs off the main thread and posts the message field stored by the latest
					// updateStatus call.
					return getTwitter().updateStatus(message);
				}

				@Override
				public void onComplete(Object object) {
					responseHandler
							.onComplete(SSTwitterRequest.this, null);
				}

				@Override
				public void onFailure(Throwable error) {
					responseHandler.onComplete(SSTwitterRequest.this,
							error);
					SSLog.e(SSTwitterRequest.class, error.toString());
				}
			});
		}
	}

	public void handleActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Results with another request code, or results that are not OK, leave both tokens
		// unchanged.
		if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				accessToken = data.getStringExtra("accessToken");
				accessTokenSecret = data.getStringExtra("accessTokenSecret");
			}
		}
	}
}
