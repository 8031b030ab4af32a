/*
 * Shows the user's playlists in a list and adds the video passed in the launching intent to
 * whichever playlist the user taps. It also creates a playlist from the options menu and deletes
 * one from a long-press context menu. The video travels as a map: setIntentArguments writes it and
 * readIntent reads it back. Each network action puts a new SSYouTubeRequest in the shared request
 * field and reacts in its completion handler: a success toasts and may reload or broadcast, and a
 * failure is logged and toasted if the fragment still has an activity.
 */
package com.brarefen.tubeelib.playlists;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.upgrade.UpgradeActivity;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeRequest;
import com.brarefen.youtube.SSYouTubeRequestV2;

import java.util.HashMap;

public class AddToPlaylistFragment extends SSSingleDataSourceListViewFragment {
	
	/**
	 * The video is stored in its map() form under "videoData". When videoData is null the intent
	 * gets no extra, so readIntent leaves the field null and tapping a playlist then does nothing.
	 */
	public static void setIntentArguments(Intent intent, VideoData videoData) {
		if (videoData != null) {
			intent.putExtra("videoData", videoData.map());
		}
	}
	
	@Override
	protected void readIntent(Intent intent) {
		HashMap<String, Object> map = (HashMap<String, Object>) intent.getSerializableExtra("videoData");
		if (map != null && map instanceof HashMap) {
			videoData = new VideoData(map);
		}
	}
	
	/**
	 * YouTube request object.
	 */
	private SSYouTubeRequest request;
	
	/**
	 * Video data that user would like to add to one playlist.
	 */
	private VideoData videoData;
	
	@Override
	public void onSetup() {
		super.onSetup();
		// Uses INTENT_CREATED_PLAYLIST, the same action that newPlaylist broadcasts after a
		// successful create.
		setReloadingIntentFilter(new IntentFilter(Constants.INTENT_CREATED_PLAYLIST));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment and the new-playlist
		// action would not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A long press on a row then opens the menu built in onCreateContextMenu, whose delete
		// item leads to onDelete.
		registerForContextMenu(getListView());
		getActivity().setTitle(getActivity().getString(R.string.action_add_to_playlist));
	}
	
	@Override
	protected SSListViewDataSource createDataSource() {
		return new PlaylistsDataSource(getActivity(), this);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.add_to_playlist_fragment, menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.add_to_playlist_fragment_context, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_new_playlist) {
			onAddPlaylist();
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the adapter's row id, which onDelete casts to int and uses as an index into
		// the data source.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.action_delete) {
			onDelete(info.id);
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onListViewCellSelected(SSListViewCell cell) {
		// Only PlaylistCell taps act, and the cell's item is cast to PlaylistItem. Nothing happens
		// when the playlist data or the video from the intent is missing.
		if (cell instanceof PlaylistCell) {
			PlaylistData playlistData = ((PlaylistItem)cell.item).getPlaylistData();
			if (playlistData != null && videoData != null) {
				addVideoToPlaylist(playlistData, videoData.videoID);
			}
		}
	}
	
	/**
	 * Add a video to a playlist, or ask to upgrade if the playlist is full.
	 * @param playlistData 
	 * @param videoID
	 */
	private void addVideoToPlaylist(PlaylistData playlistData, String videoID) {
		// Example: if the limit were 50, a playlist with 49 items gets the insert request and one
		// with 50 gets the upgrade dialog instead.
		if (playlistData.itemCount < Constants.getMaxVideoCountInPlaylist()) {
			requestToAddVideoToPlaylist(playlistData.playlistID, playlistData.contentUrl, videoID);
		}
		else {
			showMessageOfRequestingToUpgrade();
		}
	}
	
	/**
	 * Make an actual request to add a video to a playlist.
	 * @param playlistID
	 * @param contentUrl
	 * @param videoID
	 */
	private void requestToAddVideoToPlaylist(String playlistID, String contentUrl, String videoID) {
		// The field is overwritten on each call, so it holds only the latest request.
		request = new SSYouTubeRequest();
		request.insertPlaylistItem(playlistID, contentUrl, videoID, new SSYouTubeCompletionHandler() {
			@Override
			public void onComplete(Object result) {
				// The callback can arrive after the fragment has lost its activity, so only the UI
				// steps are guarded. Reloading and the broadcast still run.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.succeeded_in_adding_a_video, Toast.LENGTH_LONG).show();
				}
				
				// Make a request to update playlist data list.
				requestReloading();
				
				// Send a notification that a video has been added to a playlist.
				Intent intent = new Intent(Constants.INTENT_ADDED_VIDEO_TO_PLAYLIST);
				// Uses the application context, so the broadcast can be sent even when the
				// fragment has no activity.
				LocalBroadcastManager lbm= LocalBroadcastManager.getInstance(SSApplication.shared().getContext());
				lbm.sendBroadcast(intent);
				
				if (getActivity() != null) {
					// Closes the picker once the video has been added.
					getActivity().finish();
				}
			}
			@Override
			public void onFailure(Throwable e) {
				SSLog.e(AddToPlaylistFragment.class, e.toString());
				if (getActivity() != null) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.error_could_not_add_video_to_playlist), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	/**
	 * Show a dialog to request to upgrade.
	 */
	private void showMessageOfRequestingToUpgrade() {
		// Needs an attached activity, which holds here because this is reached only from a list
		// tap.
		final Context context = getActivity();
		SSAlertDialog alert = new SSAlertDialog();
		// The message is formatted with the maximum count. onClick ignores buttonIndex, so any
		// button press starts UpgradeActivity.
		alert.show(getFragmentManager(), context.getString(R.string.action_upgrade), context.getString(R.string.adding_videos_to_a_playlist_is_limited, Constants.getMaxVideoCountInPlaylist()), context.getString(R.string.about_upgrade), new SSAlertDialog.OnClick() {
			@Override
			public void onClick(int buttonIndex) {
				Intent intent = new Intent(getActivity(), UpgradeActivity.class);
				startActivity(intent);
			}
		});			
	}
	
	/**
	 * Called when an options menu item for adding a playlist is selected.
	 */
	private void onAddPlaylist() {
		NewPlaylistDialogFragment dialog = new NewPlaylistDialogFragment();
		dialog.setListener(new NewPlaylistDialogFragment.DialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment fragment) {
				NewPlaylistDialogFragment dialog = (NewPlaylistDialogFragment)fragment;
				// Name and privacy are read from the dialog's views at the moment the positive
				// button is pressed.
				newPlaylist(dialog.getPlaylistName(), dialog.getPrivateStatus());
			}
			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
			}
		});
		dialog.show(getFragmentManager(), "AddPlaylistDialogFragment");
	}
	
	private void newPlaylist(String playlistName, boolean isPrivate) {
		// A null or empty name is rejected with a toast and no request is sent.
		if (playlistName != null && playlistName.length() > 0) {
			request = new SSYouTubeRequest();
			request.insertPlaylist(playlistName, isPrivate, new SSYouTubeCompletionHandler() {
				@Override
				public void onComplete(Object result) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.succeeded_in_creating_a_playlist, Toast.LENGTH_LONG).show();
					}
					// Make a request to update the playlist list.
					requestReloading();
					// Send a notification that a new playlist has been created.
					Intent intent = new Intent(Constants.INTENT_CREATED_PLAYLIST);
					LocalBroadcastManager lbm= LocalBroadcastManager.getInstance(SSApplication.shared().getContext());
					lbm.sendBroadcast(intent);
					
				}
				@Override
				public void onFailure(Throwable e) {
					SSLog.e(AddToPlaylistFragment.class, e.getLocalizedMessage());
					if (getActivity() != null) {
						// An account without a YouTube channel gets an explanatory dialog instead
						// of the generic failure toast.
						if (e instanceof SSYouTubeRequestV2.SSYouTubeChannelRequiredException) {
							AppUtils.showDialogToRequestYouTubeChannel(getActivity());
						} else {
							Toast.makeText(getActivity(), getActivity().getString(R.string.error_could_not_create_playlist), Toast.LENGTH_LONG).show();
						}
					}
				}
			});
		}
		else {
			Toast.makeText(getActivity(), R.string.error_invalid_playlist_name, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Called when menu item "delete" is selected.
	 * @param id
	 */
	private void onDelete(long id) {
		final SSListViewDataSource dataSource = getDataSource();
		// The row id from the context menu is used as the item's position in the data source.
		final SSListViewItem item = dataSource.getItem((int)id);
		if (item instanceof PlaylistItem) {
			final PlaylistItem playlistItem = (PlaylistItem)item;
			final PlaylistData playlistData = playlistItem.getPlaylistData();
			if (playlistData != null) {
				SSAlertDialog alert = new SSAlertDialog();
				String message = getActivity().getString(R.string.alert_to_deleting_item, playlistItem.getText());
				String buttonText = getActivity().getString(R.string.button_delete);
				// Passes a null title, so the dialog shows only the message and the delete button,
				// and deletion waits for that confirmation.
				alert.show(getFragmentManager(), null, message, buttonText, new SSAlertDialog.OnClick() {
					@Override
					public void onClick(int buttonIndex) {
						request = new SSYouTubeRequest();
						request.deletePlaylist(playlistData.playlistID, playlistData.editUrl, new SSYouTubeCompletionHandler() {
							@Override
							public void onComplete(Object result) {
								// Successfully deleted an item.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), R.string.succeeded_in_deleting_a_playlist, Toast.LENGTH_LONG).show();
								}
								// Removes the captured item from the local data source between
								// beginUpdateItems and endUpdateItems, rather than reloading from
								// the server.
								dataSource.beginUpdateItems();
								dataSource.deleteItem(item);
								dataSource.endUpdateItems();
							}
							@Override
							public void onFailure(Throwable e) {
								SSLog.e(AddToPlaylistFragment.class, e.toString());
								// Failed to delete the item.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), getActivity().getString(R.string.error_could_not_delete_playlist), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
			}			
		}
	}
}
