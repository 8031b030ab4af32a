/*
 * Shows the viewing history as a list backed by HistoryDataSource, with a header tool view whose
 * clear button wipes all history after confirmation. Tapping a video opens VideoActivity with
 * every loaded video and the tapped position, playing in sequence. A long press opens a context
 * menu whose actions pass the item's VideoData to AppUtils or delete it. Deleting and clearing
 * remove the stored rows through HistoryManager and then update the data source in place.
 */
package com.brarefen.tubeelib.history;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videos.VideoCell;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.youtube.SSYouTubeVideoService;

public class HistoryFragment extends SSSingleDataSourceListViewFragment {

    @Override
    public void onSetup() {
        super.onSetup();

        // Ties reloading to the broadcast that HistoryManager sends after each addVideo, so newly
        // watched videos reach this list.
        this.setReloadingIntentFilter(new IntentFilter(HistoryManager.INTENT_HISTORY_MANAGER_ADDED_VIDEO));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are enabled only when the build is not the pro version.
        this.enabledAdView = !Constants.isPro();
    }

    @Override
    protected SSListViewDataSource createDataSource() {
        return new HistoryDataSource(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering the list view makes a long press on a row build the menu in
        // onCreateContextMenu.
        this.registerForContextMenu(getListView());

        HistoryToolView toolView = new HistoryToolView(getActivity());
        this.getListView().addHeaderView(toolView);

        toolView.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment.this.onClearHistory();
            }
        });
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.history_fragment, menu);
    }

    @Override
    public void onListViewCellSelected(SSListViewCell cell) {
        // Only video cells react, so the header tool view and other cell types do nothing.
        if (cell instanceof VideoCell) {
            SSListViewDataSource dataSource = this.getDataSource();
            startActivity(VideoActivity.intent(
                    getActivity(),
                    ((HistoryDataSource)dataSource).videoList(),
                    dataSource.getPosition(cell.item),
                    SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context-menu selections are offered to every fragment in the activity. Returning false
        // when this is not the current pager page lets the visible page handle the selection.
        if (!this.isCurrentPageOnPager()) {
            return false;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        SSListViewDataSource dataSource = this.getDataSource();
        // The menu entry's id is used as the index into the data source.
        SSListViewItem listItem = dataSource.getItem((int)info.id);

        // videoData stays null for a non-video item and is passed to the AppUtils helpers as it
        // is.
        VideoData videoData = null;
        if (listItem instanceof VideoItem) {
            videoData = ((VideoItem) listItem).getVideoData();
        }

        int itemId = item.getItemId();
        if (itemId == R.id.action_add_to_playlist) {
            AppUtils.addToPlaylist(getActivity(), videoData);
        } else if (itemId == R.id.action_share) {
            AppUtils.share(getActivity(), videoData);
        } else if (itemId == R.id.action_open_in) {
            AppUtils.openIn(getActivity(), videoData);
        } else if (itemId == R.id.action_copy_url) {
            AppUtils.copyURL(getActivity(), videoData);
        } else if (itemId == R.id.action_delete) {
            onDelete(info.id);
        }else {
            return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Does nothing unless the item is a VideoItem with video data. The stored row is deleted by
     * video ID before the item leaves the loaded list, and the list change is bracketed by
     * beginUpdateItems and endUpdateItems.
     */
    private void onDelete(long position) {
        SSListViewDataSource dataSource = this.getDataSource();

        SSListViewItem listItem = dataSource.getItem((int)position);

        if (listItem instanceof VideoItem) {
            VideoData videoData = ((VideoItem) listItem).getVideoData();
            if (videoData != null) {
                HistoryManager.shared().deleteVideo(videoData.videoID);

                dataSource.beginUpdateItems();
                dataSource.deleteItem(listItem);
                dataSource.endUpdateItems();

            }
        }
    }

    private void onClearHistory() {
        SSAlertDialog dialog = new SSAlertDialog();
        dialog.show(getFragmentManager(),
                null,
                getString(R.string.alert_to_clearing_history),
                null,
                new SSAlertDialog.OnClick() {
                    @Override
                    public void onClick(int buttonIndex) {
                        // The database rows are removed first and then the loaded items, because
                        // HistoryManager.clear sends no broadcast that would refresh this list.
                        HistoryManager.shared().clear();

                        SSListViewDataSource dataSource = HistoryFragment.this.getDataSource();

                        dataSource.beginUpdateItems();
                        dataSource.clear();
                        dataSource.endUpdateItems();
                    }
                });
    }
}
