/*
 * Posts a status update to the signed-in user's Facebook feed, first making sure the active
 * session is open and holds both basic_info and publish_actions. updateStatus stores the
 * parameters and handler, then calls authorize; if authorize had to start a login or permission
 * request, the post is marked pending instead of sent. The host activity must pass its results to
 * handleActivityResult and then call sendPendingRequest. That call runs authorize again and either
 * posts, stays pending for another round, or reports a cancellation.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.brarefen.tubeelib.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SSFacebookRequest {
	private static final String REQUEST_TYPE_UPDATE_STATUS = "REQUEST_TYPE_UPDATE_STATUS";
	/**
	 * Both permissions must be granted before authorize lets a post go out.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("basic_info", "publish_actions");
	private Activity activity;
	/**
	 * Non-null only while a post waits for a login or permission round to finish.
	 */
	private String pendingRequest;
	private Bundle params;
	private SSFacebookResponseHandler responseHandler;

	/*****************************************************************
	 * Init
	 *****************************************************************/
	public interface SSFacebookResponseHandler {
		public void onComplete(SSFacebookRequest request, Throwable e);
	}

	public SSFacebookRequest(Activity activity) {
		this.activity = activity;
	}

	/*****************************************************************
	 * Actions
	 *****************************************************************/
	// return false while a login or permission request has been started
	public boolean authorize() {
		// For example, a closed session is replaced and opened with basic_info only, so the call
		// returns false; after that login the next call finds publish_actions missing and asks for
		// it, returning false again; only the third call returns true.
		boolean result = false;
		Session session = Session.getActiveSession();
		if (session != null) {
			if (session.isClosed()) {
				session = new Session(activity);
				Session.setActiveSession(session);
			}
			List<String> permissions = session.getPermissions();
			if (!session.isOpened()) {
				Session.OpenRequest openRequest = new Session.OpenRequest(activity);
				openRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				openRequest.setPermissions(Arrays.asList("basic_info"));
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				session.openForPublish(openRequest);
			} else if (session.isOpened() && !isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionRequest = new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions"));
				newPermissionRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
				newPermissionRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				session.requestNewPublishPermissions(newPermissionRequest);
			} else {
				result = true;
			}
		} else {
			// With no active session this returns true, and the Bundle overload of updateStatus
			// then sends nothing.
			result = true;
		}
		return result;
	}

	public boolean hasPendingRequest() {
		return this.pendingRequest != null;
	}

	public void sendPendingRequest() {
		// Clearing the flag first lets authorize set it again if one more permission round is
		// needed.
		if (this.pendingRequest != null) {
			this.pendingRequest = null;
			Session session = Session.getActiveSession();
			// A session that is still missing or closed after the login round counts as a user
			// cancel and is reported through the stored handler.
			if (session == null || !session.isOpened()) {
				this.responseHandler.onComplete(this, new Exception(this.activity.getString(R.string.error_cancelled)));
			} else {
				if (!this.authorize()) {
					this.pendingRequest = REQUEST_TYPE_UPDATE_STATUS;
				} else {
					this.updateStatus(this.params, this.responseHandler);
				}
			}
		}
	}

	public void updateStatus(String message, String name, String caption, String description, String link, String picture, String privacy, SSFacebookResponseHandler responseHandler) {
		Bundle params = new Bundle();
		// Only non-null arguments become fields of the feed post.
		if (message != null)
			params.putString("message", message);
		if (name != null)
			params.putString("name", name);
		if (caption != null)
			params.putString("caption", caption);
		if (description != null)
			params.putString("description", description);
		if (link != null)
			params.putString("link", link);
		if (picture != null)
			params.putString("picture", picture);
		if (privacy != null)
			params.putString("privacy", privacy);
		// Kept so sendPendingRequest can replay the same post after authorization.
		this.params = params;
		this.responseHandler = responseHandler;
		if (!this.authorize()) {
			this.pendingRequest = REQUEST_TYPE_UPDATE_STATUS;
		} else {
			this.updateStatus(this.params, this.responseHandler);
		}
	}

	public void updateStatus(Bundle bundle, final SSFacebookResponseHandler handler) {
		Session session = Session.getActiveSession();
		if (session != null) {
			// The callback turns a response error into an Exception and passes null on success.
			Request request = new Request(session, "me/feed", bundle, HttpMethod.POST, new Request.Callback() {
				public void onCompleted(Response response) {
					Exception e = null;
					if (response.getError() != null) {
						e = new Exception(response.getError().getErrorMessage());
					}
					handler.onComplete(SSFacebookRequest.this, e);
				}
			});
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}

	/*****************************************************************
	 * Helpers
	 *****************************************************************/
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// An empty subset counts as contained.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/*****************************************************************
	 * FB
	 *****************************************************************/
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Forwards to the active session using the given activity, not the stored field.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}

}
