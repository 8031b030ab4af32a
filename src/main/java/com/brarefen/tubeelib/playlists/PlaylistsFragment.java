/*
 * Shows the user's playlists as a list whose rows come from PlaylistsDataSource, and asks for a
 * reload when a playlist-created intent or a sign-in or sign-out broadcast arrives. While no
 * account is current, a full-size sign-in view is laid over the list. updateSignInScreen adds or
 * removes that view on each resume and on each account broadcast. Tapping a row opens
 * PlaylistActivity with that playlist's data. A long press offers delete, which asks for
 * confirmation, sends a delete request and, on success, removes the row inside a begin/end update
 * pair.
 */
package com.brarefen.tubeelib.playlists;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.brarefen.sslib.SSAccount;
import com.brarefen.sslib.SSAccountManager;
import com.brarefen.sslib.SSAlertDialog;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSLog;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.playlist.PlaylistActivity;
import com.brarefen.youtube.SSYouTubeCompletionHandler;
import com.brarefen.youtube.SSYouTubeRequest;

public class PlaylistsFragment extends SSSingleDataSourceListViewFragment {
	// パーツ
    private PlaylistsSignInView signInView;
    /**
     * Set in registerAccountChangeDetector and reset to null on unregister, so a non-null value
     * means a receiver is currently registered.
     */
    private BroadcastReceiver accountChangeReceiver;
    /**
     * Holds the latest delete request; each confirmed delete replaces it with a new one.
     */
    private SSYouTubeRequest request;

    // ------------------------------------------------------------------------
    // SETUP
    // ------------------------------------------------------------------------
    @Override
    public void onSetup()
    {
        super.onSetup();

        // インテントを登録する
        {
            // The playlist-created action is the only action in the filter handed to
            // setReloadingIntentFilter.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.INTENT_CREATED_PLAYLIST);
            setReloadingIntentFilter(filter);
        }
    }
	
	// ------------------------------------------------------------------------
	// ライフ・サイクル
	// ------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Ads are turned on only when Constants.isPro() reports a non-pro build.
        enabledAdView = !Constants.isPro();
	}

    // ------------------------------------------------------------------------
    // データ・ソースを作成する
    // ------------------------------------------------------------------------
	@Override
	protected SSListViewDataSource createDataSource()
	{
		return new PlaylistsDataSource(getActivity(), this);
	}

    // ------------------------------------------------------------------------
    // ライフ・サイクル
    // ------------------------------------------------------------------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The list view is registered for context menus only after the base class has built it.
        // Without this, long presses open no menu and onContextItemSelected never sees a delete.
        super.onActivityCreated(savedInstanceState);

        // コンテキスト・メニューを登録する
        registerForContextMenu(getListView());
    }

	// ------------------------------------------------------------------------
	// ライフ・サイクル
	// ------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
        // Sign-in state may have changed while paused, when no receiver was listening, so the
        // overlay is brought up to date before listening resumes.
        updateSignInScreen();
        registerAccountChangeDetector();
	}

    // ------------------------------------------------------------------------
    // ライフ・サイクル
    // ------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause();
        // This pairs with the registration in onResume, so each resume makes a fresh receiver and
        // no two are registered at once.
        unregisterAccountChangeDetector();
    }

    // ------------------------------------------------------------------------
    // アカウントの変更を検出する
    // ------------------------------------------------------------------------
    private void registerAccountChangeDetector()
    {
        // 認証が変化したことを検出できるようにする
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Either broadcast shows or hides the overlay to match the current account and
                // then asks the list to reload.
                updateSignInScreen();
                requestReloading();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(SSAccount.INTENT_ACCOUNT_SIGNED_IN);
        filter.addAction(SSAccount.INTENT_ACCOUNT_SIGNED_OUT);

        // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.registerReceiver(accountChangeReceiver, filter);
    }

    // ------------------------------------------------------------------------
    // アカウントの変更を検出する
    // ------------------------------------------------------------------------
    private void unregisterAccountChangeDetector()
    {
        // The null check makes a repeat call, or a call before any registration, do nothing.
        if (accountChangeReceiver != null) {
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.unregisterReceiver(accountChangeReceiver);
            accountChangeReceiver = null;
        }
    }

    // ------------------------------------------------------------------------
    // コンテキスト・メニューを追加する
    // ------------------------------------------------------------------------
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.playlists_fragment_context, menu);
    }

    // ------------------------------------------------------------------------
    // コンテキスト・メニューから選択された
    // ------------------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Android offers a context item to every fragment. Returning false when this is not the
        // visible pager page leaves the item for another fragment.
        if (!isCurrentPageOnPager()) return false;

        // info.id from the long-pressed row is what onDelete casts to int and uses as the position
        // in the data source.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        if (item.getItemId() == R.id.action_delete) {
            onDelete(info.id);
            return true;
        }

        return super.onContextItemSelected(item);
    }

    // ------------------------------------------------------------------------
    // ログイン画面を表示するか
    // ------------------------------------------------------------------------
	private void updateSignInScreen()
	{
        // The fragment's root view is cast to ViewGroup so the overlay can be added as a child.
        // MATCH_PARENT FrameLayout params make it cover the whole list.
        ViewGroup rootView = (ViewGroup) getView();
        // With no account, the overlay is added only if not already present; with an account, it
        // is removed if present. Repeated calls therefore never stack or double-remove it.
        if (SSAccountManager.shared().currentAccount() == null) {
            if (signInView == null) {
                signInView = new PlaylistsSignInView(getActivity());
                rootView.addView(signInView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        else {
            if (signInView != null) {
                rootView.removeView(signInView);
                signInView = null;
            }
        }
	}

    // ------------------------------------------------------------------------
    // ライフ・サイクル
    // ------------------------------------------------------------------------
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old root is gone after onDestroyView, so the reference is dropped; the next
        // updateSignInScreen builds a new overlay for the new root.
        signInView = null;
    }

    // ------------------------------------------------------------------------
    // セルが選択された
    // ------------------------------------------------------------------------
    @Override
    public void onListViewCellSelected(SSListViewCell cell)
    {
        // Only PlaylistCell rows open a playlist; any other cell is ignored.
        if (cell instanceof PlaylistCell) {
            PlaylistItem item = (PlaylistItem)cell.item;
            Intent intent = new Intent(getActivity(), PlaylistActivity.class);
            // The playlist travels to PlaylistActivity as the map from getPlaylistData().map()
            // under the "playlistData" key.
            intent.putExtra("playlistData", item.getPlaylistData().map());
            startActivity(intent);
        }
    }

    // ------------------------------------------------------------------------
    // 削除する
    // ------------------------------------------------------------------------
    private void onDelete(long index)
    {
        final SSListViewDataSource dataSource = getDataSource();
        final SSListViewItem item = dataSource.getItem((int)index);
        // Rows that are not PlaylistItem, or that have null playlist data, show no dialog and
        // delete nothing.
        if (item instanceof PlaylistItem) {
            final PlaylistItem playlistItem = (PlaylistItem)item;
            final PlaylistData playlistData = playlistItem.getPlaylistData();

            if (playlistData != null) {
                SSAlertDialog dialog = new SSAlertDialog();
                // The row's text is formatted into the confirmation title.
                String title = getActivity().getString(R.string.alert_to_deleting_item, playlistItem.getText());
                String okButton = getActivity().getString(R.string.button_delete);
                dialog.show(getFragmentManager(), null, title, okButton, new SSAlertDialog.OnClick() {
                    @Override
                    public void onClick(int buttonIndex) {
                        // The dialog callback stores a new request in the field and asks it to
                        // delete the playlist by its ID and edit URL.
                        PlaylistsFragment.this.request = new SSYouTubeRequest();
                        PlaylistsFragment.this.request.deletePlaylist(playlistData.playlistID, playlistData.editUrl, new SSYouTubeCompletionHandler() {
                            @Override
                            public void onComplete(Object response) {
                                // The reply can come after the fragment has left its activity, so
                                // the toast appears only while getActivity() is non-null. The row
                                // is removed from the data source in either case.
                                if (PlaylistsFragment.this.getActivity() != null) {
                                    Toast.makeText(PlaylistsFragment.this.getActivity(), R.string.succeeded_in_deleting_a_playlist, Toast.LENGTH_LONG).show();
                                }
                                // The removal sits between beginUpdateItems and endUpdateItems on
                                // the same data source the row was read from.
                                dataSource.beginUpdateItems();
                                dataSource.deleteItem(item);
                                dataSource.endUpdateItems();
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                // On failure the error is logged and, if still attached, an error
                                // toast is shown; the row stays in the list.
                                SSLog.e(PlaylistsFragment.class, error.toString());
                                if (PlaylistsFragment.this.getActivity() != null) {
                                    Toast.makeText(PlaylistsFragment.this.getActivity(), PlaylistsFragment.this.getActivity().getString(R.string.error_could_not_delete_playlist), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
