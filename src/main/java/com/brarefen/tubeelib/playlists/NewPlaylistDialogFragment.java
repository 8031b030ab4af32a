package com.brarefen.tubeelib.playlists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brarefen.sslib.SSLog;
import com.brarefen.tubeelib.R;

/**
 * A dialog fragment for creating a playlist.
 *
 */
public class NewPlaylistDialogFragment extends DialogFragment {
	/**
	 * Callback to a listener
	 *
	 */
	public static interface DialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);
		public void onDialogNegativeClick(DialogFragment dialog);
	}
	
	/**
	 * Edit text for playlist name.
	 */
	private EditText playlistNameEditText;
	
	/**
	 * Checkbox for playlist privacy setting.
	 */
	private CheckBox privateCheckBox;
	
	/**
	 * Listener to callback.
	 */
	private DialogListener listener;
	
	/**
	 * Set a listener to be callbacked.
	 * @param listener
	 */
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Get a playlist name from an edit text view.
	 * @return
	 */
	public String getPlaylistName() {
		return playlistNameEditText.getText().toString();
	}
	
	/**
	 * Get a playlist privacy setting from a checkbox.
	 * @return
	 */
	public boolean getPrivateStatus() {
		return privateCheckBox.isChecked();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflate the dialog content view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.new_playlist_dialog, null);
		playlistNameEditText = (EditText)view.findViewById(R.id.playlist_name);
		privateCheckBox = (CheckBox)view.findViewById(R.id.checkbox_private);
		if (playlistNameEditText == null || privateCheckBox == null) {
			SSLog.e(getClass(), "Not found playlist name EditText or private CheckBox.");
		}
		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.new_playlist_title)
		.setView(view)
		.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Send the positive button event back to the listener
				if (listener != null) {
					listener.onDialogPositiveClick(NewPlaylistDialogFragment.this);
				}
			}
		})
		.setNegativeButton(R.string.alert_cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Send the negative button event back to the listener
				if (listener != null) {
					listener.onDialogNegativeClick(NewPlaylistDialogFragment.this);
				}
			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
