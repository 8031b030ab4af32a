/*
 * Shows a one-shot alert dialog fragment whose title, message and button labels come either from
 * plain strings or from string resource IDs. Each show overload stores its arguments in the
 * instance fields and then adds the fragment under the class name as its tag. onCreateDialog later
 * resolves each label by preferring a non-null string, then a non-zero resource ID, and otherwise
 * leaving that part out. Only the positive button reports back to the OnClick handler.
 */
package com.brarefen.sslib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.brarefen.tubeelib.R;

public class SSAlertDialog extends DialogFragment {
	/**
	 * Zero means no resource; the button IDs default to the library's OK and Cancel strings, so a
	 * button still shows unless both its string and its ID are cleared.
	 */
	public int titleResID = 0, messageResID, okButtonTitleResID = R.string.alert_ok_button, cancelButtonTitleResID = R.string.alert_cancel_button;
	/**
	 * A non-null string here overrides the matching resource ID in onCreateDialog.
	 */
	public String title, message, okButtonTitle, cancelButtonTitle;
	public interface OnClick {
		void onClick(int which);
	}
	/**
	 * Stays null when no handler is passed, and clicks are then ignored.
	 */
	private OnClick onClickHandler;
	
	/*****************************************************************
	 * Actions
	 *****************************************************************/
	public void show(FragmentManager fm, int titleResID, int messageResID, OnClick onClickHandler) {
		this.show(fm, titleResID, messageResID, R.string.alert_ok_button, R.string.alert_cancel_button, onClickHandler);
	}

	public void show(FragmentManager fm, int titleResID, int messageResID, int okButtonTitleResID, OnClick onClickHandler) {
		this.show(fm, titleResID, messageResID, okButtonTitleResID, R.string.alert_cancel_button, onClickHandler);
	}

	public void show(FragmentManager fm, int titleResID, int messageResID, int okButtonTitleResID, int cancelButtonTitleResID, OnClick onClickHandler) {
		this.titleResID = titleResID;
		this.messageResID = messageResID;
		this.okButtonTitleResID = okButtonTitleResID;
		this.cancelButtonTitleResID = cancelButtonTitleResID;
		this.onClickHandler = onClickHandler;
		this.show(fm, SSAlertDialog.class.getName());
	}
	
	/**
	 * Clearing the cancel ID while passing a null cancel string leaves no negative button, and the
	 * null OK string falls back to okButtonTitleResID, so this shows an OK-only alert with no
	 * handler.
	 */
	public void show(FragmentManager fm, String title, String message) {
		this.cancelButtonTitleResID = 0;
		this.show(fm, title, message, null, null, null);
	}

	public void show(FragmentManager fm, String title, String message, String okButtonTitle, OnClick onClickHandler) {
		// A null cancel string falls back to cancelButtonTitleResID, so Cancel still appears
		// unless an earlier call on this instance set that ID to 0.
		this.show(fm, title, message, okButtonTitle, null, onClickHandler);
	}

	public void show(FragmentManager fm, String title, String message, String okButtonTitle, String cancelButtonTitle, OnClick onClickHandler) {
		this.title = title;
		this.message = message;
		this.okButtonTitle = okButtonTitle;
		this.cancelButtonTitle = cancelButtonTitle;
		this.onClickHandler = onClickHandler;
		this.show(fm, SSAlertDialog.class.getName());
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title, mes, okButton, cancelButton;
		if (this.title != null) {
			title = this.title;
		} else if (this.titleResID != 0) {
			title = getActivity().getString(this.titleResID);
		} else {
			title = null;
		}
		if (this.message != null) {
			mes = this.message;
		} else if (this.messageResID != 0) {
			mes = getActivity().getString(this.messageResID);
		} else {
			mes = null;
		}
		if (this.okButtonTitle != null) {
			okButton = this.okButtonTitle;
		} else if (this.okButtonTitleResID != 0) {
			okButton = getActivity().getString(this.okButtonTitleResID);
		} else {
			okButton = null;
		}
		if (this.cancelButtonTitle != null) {
			cancelButton = this.cancelButtonTitle;
		} else if (this.cancelButtonTitleResID != 0) {
			cancelButton = getActivity().getString(this.cancelButtonTitleResID);
		} else {
			cancelButton = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setMessage(mes);
		// The handler receives the clicked id, which is DialogInterface.BUTTON_POSITIVE for this
		// button.
		if (okButton != null)
			builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (onClickHandler != null)
						onClickHandler.onClick(id);
				}
			});
		// The negative button only dismisses the dialog, and the handler is not told.
		if (cancelButton != null)
			builder.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					;
				}
			});
		return builder.create();
	}
	
}
