/*
 * Holds the one progress dialog shown by show until close dismisses it.
 */
package com.brarefen.sslib;

import android.app.Activity;
import android.app.ProgressDialog;

public class SSActivityIndicator {
	private ProgressDialog dialog;

	public void show(Activity activity, String message) {
		// Indeterminate and not cancelable, so only close removes it.
		this.dialog = ProgressDialog.show(activity, null, message, true, false);
	}

	public void close() {
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}
}
