/*
 * Wraps one Android system account with an OAuth scope and the token obtained for it; the account
 * counts as signed in exactly while a token is held. authorize asks the system AccountManager for
 * a token asynchronously. On success, didAuthorize stores the token, has SSAccountManager persist
 * the account and sends a local signed-in broadcast. If the user must consent first, the consent
 * screen is started instead, and its result has to be passed back through handleAuthorizeResult,
 * which retries or drops the account. signOut invalidates the token and sends the signed-out
 * broadcast.
 */
package com.brarefen.sslib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class SSAccount {
	/**
	 * Actions of the intents sent through LocalBroadcastManager, so only receivers registered
	 * there in this process get them.
	 */
	public static final String INTENT_ACCOUNT_SIGNED_IN = "SSAccount.INTENT_ACCOUNT_SIGNED_IN";
	public static final String INTENT_ACCOUNT_SIGNED_OUT = "SSAccount.INTENT_ACCOUNT_SIGNED_OUT";
	/**
	 * The hosting activity must route results with this request code to handleAuthorizeResult, or
	 * a consent screen leaves the account without a token.
	 */
	public static final int REQUEST_CODE_AUTHORIZE = 1000;
	private Account account;
	private String scope;
	/**
	 * Stays null until getAuthToken returns one, and is null again after signOut; isSignedIn reads
	 * only this field.
	 */
	private String token;

	public SSAccount(Account account, String scope) {
		this.account = account;
		this.scope = scope;
	}

	/*****************************************************************
	 * Getter
	 *****************************************************************/
	public String getName() {
		return this.account.name;
	}

	public String getScope() {
		return this.scope;
	}

	public String getToken() {
		return this.token;
	}

	public boolean isSignedIn() {
		return this.token != null;
	}

	/*****************************************************************
	 * Actions
	 *****************************************************************/
	// asks for an OAuth token; when the user's consent is needed first, starts that screen from the activity
	public void authorize(final Activity activity) {
		AccountManager manager = AccountManager.get(SSApplication.shared().getContext());
		// With notifyAuthFailure false, no notification is posted when consent is needed; the
		// result carries a KEY_INTENT instead. The null handler makes the callback run on the main
		// thread.
		manager.getAuthToken(this.account, this.scope, null, false, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					Bundle result = future.getResult();
					Intent consent = result.getParcelable(AccountManager.KEY_INTENT);
					// A token in the result wins over a consent intent, so a token granted earlier
					// is used without showing any screen.
					if (result.getString(AccountManager.KEY_AUTHTOKEN) != null) {
						didAuthorize(result.getString(AccountManager.KEY_AUTHTOKEN));
					} else if (consent != null && activity != null) {
						activity.startActivityForResult(consent, REQUEST_CODE_AUTHORIZE);
					}
				} catch (Exception e) {
					// getResult throws on cancellation, I/O or authenticator errors; these are
					// only logged, so listeners get no broadcast and the token stays null.
					SSLog.e(SSAccount.class, e.toString());
				}
			}
		}, null);
	}

	public void handleAuthorizeResult(Activity activity, int resultCode, Intent data) {
		// RESULT_OK means consent was granted, so the token request is repeated and should now
		// return the token directly.
		if (resultCode == Activity.RESULT_OK) {
			this.authorize(activity);
		} else if (SSAccountManager.shared().currentAccount() == this) {
			SSAccountManager.shared().setCurrentAccount(null);
		}
	}

	public void signOut() {
		// Invalidating makes the next getAuthToken fetch a fresh token instead of returning the
		// cached one.
		if (this.token != null) {
			AccountManager.get(SSApplication.shared().getContext()).invalidateAuthToken(SSAccountManager.ACCOUNT_TYPE, this.token);
			this.token = null;
		}
		// The signed-out broadcast goes out even when no token was held.
		this.broadcast(INTENT_ACCOUNT_SIGNED_OUT);
	}

	private void didAuthorize(String token) {
		this.token = token;
		// The account is saved before the broadcast, so receivers already find it persisted.
		SSAccountManager.shared().rememberAccount(this);
		this.broadcast(INTENT_ACCOUNT_SIGNED_IN);
	}

	private void broadcast(String action) {
		LocalBroadcastManager.getInstance(SSApplication.shared().getContext()).sendBroadcast(new Intent(action));
	}
}
