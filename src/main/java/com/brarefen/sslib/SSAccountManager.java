/*
 * Process-wide singleton that holds the current SSAccount and persists its name and scope through
 * SSPreferences. signIn opens the system account picker, and the activity must forward the result
 * to handleActivityResult, which builds an SSAccount for the chosen name and authorizes it.
 * loadCurrentAccount, called at startup, rebuilds the saved account if it still exists on the
 * device and asks for a token without any UI.
 */
package com.brarefen.sslib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

public class SSAccountManager {
	/**
	 * Used both to filter the picker and to invalidate tokens in SSAccount.signOut.
	 */
	public static final String ACCOUNT_TYPE = "com.google";
	public static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1;
	private static final String PREF_ACCOUNT_NAME = "SSAccountManager.accountName";
	private static final String PREF_ACCOUNT_SCOPE = "SSAccountManager.accountScope";
	/**
	 * Created on the first call to shared() and kept for the life of the process.
	 */
	private static SSAccountManager s_instance;
	private SSAccount currentAccount;
	/**
	 * The scope of the latest signIn, held until the picker's result arrives in
	 * handleActivityResult.
	 */
	private String scope;

	/*****************************************************************
	 * Singleton
	 *****************************************************************/
	public static SSAccountManager shared() {
		if (s_instance == null)
			s_instance = new SSAccountManager();
		return s_instance;
	}

	/*****************************************************************
	 * Accessors
	 *****************************************************************/
	public SSAccount currentAccount() {
		return this.currentAccount;
	}

	public void setCurrentAccount(SSAccount account) {
		this.currentAccount = account;
		// Only the name is cleared; loadCurrentAccount checks only the name, so the scope left
		// behind has no effect.
		if (account == null) {
			SSPreferences.shared().setString(PREF_ACCOUNT_NAME, null);
		}
	}

	// remembers the account for loadCurrentAccount at the next start
	void rememberAccount(SSAccount account) {
		SSPreferences.shared().setString(PREF_ACCOUNT_NAME, account.getName());
		SSPreferences.shared().setString(PREF_ACCOUNT_SCOPE, account.getScope());
	}

	/*****************************************************************
	 * Actions
	 *****************************************************************/
	public void loadCurrentAccount() {
		String name = SSPreferences.shared().getString(PREF_ACCOUNT_NAME);
		if (name != null) {
			AccountManager manager = AccountManager.get(SSApplication.shared().getContext());
			// Matched by exact name. If the saved account has been removed from the device,
			// nothing matches and currentAccount keeps its previous value, which is null at
			// startup.
			for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
				if (account.name.equals(name)) {
					this.currentAccount = new SSAccount(account, SSPreferences.shared().getString(PREF_ACCOUNT_SCOPE));
					// No activity is given, so no consent screen can appear; the account only
					// becomes signed in if a token was already granted.
					this.currentAccount.authorize(null);
				}
			}
		}
	}

	// lets the user choose a Google account; the choice comes back to handleActivityResult
	public void signIn(Activity activity, String scope) {
		this.scope = scope;
		// With alwaysPromptForAccount false, the system may return the only Google account without
		// showing the picker.
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, false, null, null, null, null);
		activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_ACCOUNT);
	}

	/**
	 * requestCode is not checked, so the caller must pass only results for
	 * REQUEST_CODE_CHOOSE_ACCOUNT.
	 */
	public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			if (name != null) {
				// currentAccount is set before any token exists; isSignedIn stays false until
				// authorize's callback stores one.
				this.currentAccount = new SSAccount(new Account(name, ACCOUNT_TYPE), this.scope);
				this.currentAccount.authorize(activity);
			}
		}
	}
}
