/*
 * Shows an artist's songs, followed by video search results for the artist's name, in one
 * sectioned list. It gets the songs URL and the artist from the launching intent. Both sections
 * are joined into one playlist, songs first, which is what VideoActivity receives when a row is
 * tapped or shuffle is pressed. A now-playing menu is rebuilt whenever the shared
 * NowPlayingManager reports a state change, and the fragment listens for these changes only while
 * it is resumed.
 */
package com.brarefen.tubeelib.songs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewSectionedDataSource;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.search.SearchVideoDataSource;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.tubeelib.videos.VideoCell;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SongsFragment extends SSSingleDataSourceListViewFragment implements NowPlayingManager.NowPlayingManagerStateListener {

    String songsUrl;
    String artist;

    /**
     * The extra keys here must match the ones readIntent reads.
     */
    static public void setIntentArguments(Intent intent, String songsUrl, String artist) {
        intent.putExtra("songsUrl", songsUrl);
        intent.putExtra("artist", artist);
    }

    @Override
    protected void readIntent(Intent intent) {
        songsUrl = intent.getStringExtra("songsUrl");
        artist = intent.getStringExtra("artist");
    }


    @SuppressWarnings({"deprecation", "ConstantConditions"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads are turned off for pro users.
        enabledAdView = !Constants.isPro();
    }


    protected SSListViewDataSource createDataSource() {

        // Order matters: section 0 is songs and section 1 is search videos, and both
        // onListViewCellSelected and getVideoList rely on this order when they cast and index the
        // sections.
        SSListViewSectionedDataSource dataSource = new SSListViewSectionedDataSource(getActivity(), this);
        dataSource.addDataSource(new SongsDataSource(getActivity(), this, songsUrl));
        dataSource.addDataSource(new SearchVideoDataSource(getActivity(), this, artist));

        return dataSource;
    }


	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.setHasOptionsMenu(true);

        // The artist name is used both as the screen title and as the search query for the videos
        // section.
        this.getActivity().setTitle(artist);

        SongsToolView toolView = new SongsToolView(getActivity());
        toolView.shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongsFragment.this.onShuffle();
            }
        });

        // The shuffle bar is added as a list header. Playback positions come from the data source,
        // not from list rows, so the header does not shift them.
        getListView().addHeaderView(toolView);
	}

    @Override
    public void onResume() {
        super.onResume();

        this.getActivity().invalidateOptionsMenu();
        // Registering here and removing in onPause means state callbacks, which call
        // getActivity(), only arrive while the fragment is visible.
        App.shared().nowPlayingManager().addStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.shared().nowPlayingManager().removeStateListener(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.now_playing, menu);

        App.shared().nowPlayingManager().updateNowPlayingMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three now-playing actions count as handled, and every other item goes to the base
        // class.
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_nowplaying) {
            this.onNowPlaying();
        }
        else if (id == R.id.action_nowplaying_play) {
            this.onNowPlayingPlay();
        }
        else if (id == R.id.action_nowplaying_pause) {
            this.onNowPlayingPause();
        }

        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    public void onNowPlaying() {
        App.shared().nowPlayingManager().startNowPlayingActivity(this.getActivity());
    }

    public void onNowPlayingPlay() {
        App.shared().nowPlayingManager().play();
    }

    public void onNowPlayingPause() {
        App.shared().nowPlayingManager().pause();
    }

    public void nowPlayingManagerStateChanged(NowPlayingManager manager, SSYouTubeVideoService.SSYouTubeVideoServiceState state) {
        // Rebuilding the menu runs onCreateOptionsMenu again, so updateNowPlayingMenu can show the
        // play or pause action that fits the new state.
        this.getActivity().invalidateOptionsMenu();
    }



    private void onShuffle() {

        SSListViewDataSource dataSource = this.getDataSource();
        // An empty list starts nothing. Otherwise a random start index in [0, count) is chosen,
        // and playback goes on in Shuffle mode through the combined playlist.
        if (dataSource.getCount() > 0) {

            Random random = new Random();
            int pos = random.nextInt(dataSource.getCount());
            startActivity(
                VideoActivity.intent(this.getActivity(),
                        this.getVideoList(),
                        pos,
                        SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Shuffle
                )
            );
        }
    }


    @Override
    public void onListViewCellSelected(SSListViewCell cell) {

        // override of the base method to allow start the video
        SSListViewSectionedDataSource dataSource = (SSListViewSectionedDataSource)this.getDataSource();
        // The item's flat position is turned into a section and an index within that section.
        int pos = dataSource.getPosition(cell.item);
        SSListViewSectionedDataSource.SSSectionIndex sectionIndex = dataSource.getSectionIndex(pos);

        SongsDataSource songsDataSource = (SongsDataSource)dataSource.getDataSource(0);
        ArrayList<HashMap<String, Object>> videoList = this.getVideoList();

        switch (sectionIndex.section) {
            case 0: // songs
                // The cell type check keeps other kinds of cell in a section from starting
                // playback.
                if (cell instanceof SongCell) {
                    startActivity(VideoActivity.intent(
                            this.getActivity(),
                            videoList,
                            sectionIndex.index,
                            SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential
                    ));
                }
                break;
            // Videos come after all songs in the combined playlist, so their index is offset by
            // the song count. For example, with 10 songs, the third video (index 2) starts at
            // playlist index 12.
            case 1: // videos
                if (cell instanceof VideoCell) {
                    startActivity(VideoActivity.intent(
                            this.getActivity(),
                            videoList,
                            sectionIndex.index+songsDataSource.getCount(),
                            SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential
                    ));
                }
                break;
        }

    }

    /**
     * Joins the song entries and then the search video entries into one list, so each playlist
     * index lines up with the section offsets used when a row is selected.
     */
    private ArrayList<HashMap<String, Object>> getVideoList() {

        SSListViewSectionedDataSource dataSource = (SSListViewSectionedDataSource)this.getDataSource();

        SongsDataSource songsDataSource = (SongsDataSource)dataSource.getDataSource(0);
        SearchVideoDataSource videoDataSource = (SearchVideoDataSource)dataSource.getDataSource(1);

        ArrayList<HashMap<String, Object>> videoList = songsDataSource.videoList();
        videoList.addAll(videoDataSource.videoList());

        return videoList;
    }

}
