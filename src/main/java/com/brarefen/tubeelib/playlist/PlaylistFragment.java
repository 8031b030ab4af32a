/*
 * Shows one playlist as a list of videos and starts playback of it. The playlist arrives as a
 * HashMap extra that readIntent turns into playlistData, which createDataSource hands to a
 * PlaylistDataSource. Selecting a cell plays the list in order from that row, and the header's
 * shuffle button plays it shuffled from a random row. The context menu acts on one video, and
 * delete asks for confirmation, calls the API, then removes the row. The fragment listens to the
 * now-playing manager between onResume and onPause and rebuilds its menu whenever the state
 * changes.
 */
package com.brarefen.tubeelib.playlist;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.playlists.PlaylistData;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.tubeelib.videos.VideoCell;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeRequest;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Random;

public class PlaylistFragment extends SSSingleDataSourceListViewFragment implements NowPlayingManager.NowPlayingManagerStateListener {

    /**
     * Must be non-null before createDataSource runs, because the data source constructor reads its
     * playlistID.
     */
    public PlaylistData playlistData;
    /**
     * Holds the most recent delete request started from the confirmation dialog.
     */
    private SSYouTubeRequest request;

    @SuppressWarnings("unchecked")
    protected void readIntent(Intent intent) {
        // Any extra that is not a HashMap leaves playlistData unchanged.
        Serializable obj = intent.getSerializableExtra("playlistData");
        if (obj instanceof HashMap) {
            this.playlistData = new PlaylistData((HashMap<String, Object>) obj);
        }
    }

    public void onSetup() {
        super.onSetup();
        // The base class is given a filter for the added-to-playlist broadcast constant.
        setReloadingIntentFilter(new IntentFilter(Constants.INTENT_ADDED_VIDEO_TO_PLAYLIST));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The ad view is enabled only when Constants.isPro() returns false.
        this.enabledAdView = !Constants.isPro();
    }

    protected SSListViewDataSource createDataSource() {
        return new PlaylistDataSource(getActivity(), this, playlistData);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long-press on a row opens the menu inflated in onCreateContextMenu.
        registerForContextMenu(getListView());
        getActivity().setTitle(playlistData.title);
        PlaylistToolView toolView = new PlaylistToolView(getActivity());
        // The tool view is added as a list header; its shuffle button is wired here because
        // PlaylistToolView sets no listener itself.
        getListView().addHeaderView(toolView);
        toolView.shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShuffle();
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Rebuilds the options menu so updateNowPlayingMenu reflects the current playback state.
        getActivity().invalidateOptionsMenu();
        // Paired with the removal in onPause, so state callbacks reach the fragment only while it
        // is resumed.
        App.shared().nowPlayingManager().addStateListener(this);
    }

    public void onPause() {
        super.onPause();
        App.shared().nowPlayingManager().removeStateListener(this);
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.playlist_fragment_context, menu);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.now_playing, menu);
        // The manager adjusts the inflated now-playing items to match its state.
        App.shared().nowPlayingManager().updateNowPlayingMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if (id == R.id.action_nowplaying) {
            onNowPlaying();
        } else if (id == R.id.action_nowplaying_play) {
            onNowPlayingPlay();
        } else if (id == R.id.action_nowplaying_pause) {
            onNowPlayingPause();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = true;
        // menuInfo.id is used as the data source index for the pressed row.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        SSListViewDataSource dataSource = getDataSource();
        VideoItem videoItem = (VideoItem)dataSource.getItem((int)menuInfo.id);
        VideoData data = null;
        // The instanceof test is false for null, so data stays null when no item is found.
        if (videoItem instanceof VideoItem) {
            data = videoItem.getVideoData();
        }
        int id = item.getItemId();
        if (id == R.id.action_add_to_playlist) {
            AppUtils.addToPlaylist(getActivity(), data);
        } else if (id == R.id.action_share) {
            AppUtils.share(getActivity(), data);
        } else if (id == R.id.action_open_in) {
            AppUtils.openIn(getActivity(), data);
        } else if (id == R.id.action_copy_url) {
            AppUtils.copyURL(getActivity(), data);
        } else if (id == R.id.action_delete) {
            // Delete does not use data; onDelete looks the item up again from the same id.
            onDelete(menuInfo.id);
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    // NowPlaying

    public void onNowPlaying() {
        App.shared().nowPlayingManager().startNowPlayingActivity(getActivity());
    }

    public void onNowPlayingPlay() {
        App.shared().nowPlayingManager().play();
    }

    public void onNowPlayingPause() {
        App.shared().nowPlayingManager().pause();
    }

    /**
     * Any state change rebuilds the menu, which runs onCreateOptionsMenu again.
     */
    public void nowPlayingManagerStateChanged(NowPlayingManager nowPlayingManager, SSYouTubeVideoService.SSYouTubeVideoServiceState state) {
        getActivity().invalidateOptionsMenu();
    }

    public void onShuffle() {
        SSListViewDataSource dataSource = getDataSource();
        // The count check matters because Random.nextInt rejects a bound of zero.
        if (dataSource.getCount() > 0) {
            Random generator = new Random();
            // startIndex is in 0 to count minus 1; with 5 rows it is one of 0, 1, 2, 3 or 4.
            int startIndex = generator.nextInt(dataSource.getCount());
            startActivity(VideoActivity.intent(getActivity(), ((PlaylistDataSource) dataSource).videoList(), startIndex, SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Shuffle));
        }
    }

    public void onListViewCellSelected(SSListViewCell cell) {
        if (cell instanceof VideoCell) {
            SSListViewDataSource dataSource = getDataSource();
            // Plays the whole list in order, starting at the selected cell's position.
            startActivity(VideoActivity.intent(getActivity(), ((PlaylistDataSource)dataSource).videoList(), dataSource.getPosition(cell.item), SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential));
        }
    }

    /**
     * Proceeds only for a VideoItem carrying PlaylistVideoData; the API call is made only after
     * the user confirms in the dialog.
     */
    private void onDelete(final long position) {
        final SSListViewDataSource dataSource = getDataSource();
        SSListViewItem item = dataSource.getItem((int)position);

        if (item instanceof VideoItem) {
            final VideoItem videoItem = (VideoItem)item;
            final PlaylistVideoData data = (PlaylistVideoData)videoItem.getVideoData();
            if (data != null && data instanceof PlaylistVideoData) {
                SSAlertDialog dialog = new SSAlertDialog();
                String message = getActivity().getString(R.string.alert_to_deleting_item, videoItem.getText());
                String okButton = getActivity().getString(R.string.button_delete);

                dialog.show(getFragmentManager(), null, message, okButton, new SSAlertDialog.OnClick() {
                    public void onClick(int selectedIndex) {
                        request = new SSYouTubeRequest();
                        // Deletion uses both the item's playlistItemID and its editUrl.
                        request.deletePlaylistItem(data.playlistItemID, data.editUrl, new SSYouTubeCompletionHandler() {
                            @Override
                            public void onComplete(Object result) {
                                // The callback can arrive after the fragment is detached, so the
                                // toast is shown only while an activity is attached.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.succeeded_in_deleting_a_playlist_item , Toast.LENGTH_LONG).show();
                                }
                                // The row is removed from the data source only after the server
                                // confirms the deletion.
                                dataSource.beginUpdateItems();
                                dataSource.deleteItem(videoItem);
                                dataSource.endUpdateItems();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                SSLog.e(getClass(), error.toString());
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.error_could_not_delete_video), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
