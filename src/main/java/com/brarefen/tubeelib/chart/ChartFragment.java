/*
 * Shows a chart as a list whose data source is built from the "url" extra of the host activity's
 * intent, with the screen title taken from its "title" extra. A header tool view offers shuffle,
 * which opens VideoActivity at a random index in shuffle mode. Tapping a row instead opens it at
 * that row's position in sequential mode, and both paths pass the data source's whole video list.
 * While resumed, the fragment listens to the shared now-playing manager and rebuilds the options
 * menu on each state change. The menu's now-playing actions are passed on to that same manager.
 */
package com.brarefen.tubeelib.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.App;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videoplayback.NowPlayingManager;
import com.brarefen.youtube.SSYouTubeVideoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ChartFragment extends SSSingleDataSourceListViewFragment implements
		NowPlayingManager.NowPlayingManagerStateListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ads
		this.enabledAdView = !Constants.isPro();
	}
	
    @Override
    protected SSListViewDataSource createDataSource() {
    	// If the extra is missing, the resulting null is passed to ChartDataSource as it is.
    	String URL = getActivity().getIntent().getStringExtra("url");
        return new ChartDataSource(getActivity(), this, URL);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // configure the title.
        String title = getActivity().getIntent().getStringExtra("title");
        getActivity().setTitle(title);

        ChartToolView toolView = new ChartToolView(getActivity());
        toolView.shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShuffle();
			}
		});
        // Added as a list header, so the shuffle bar scrolls along with the rows.
        getListView().addHeaderView(toolView);
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Rebuilds the menu on return, because the manager's state may have changed while no
		// listener was registered.
		getActivity().invalidateOptionsMenu();
		App.shared().nowPlayingManager().addStateListener(this);
	}
    
    @Override
	public void onPause() {
    	super.onPause();
		// Pairs with the add in onResume, so state changes reach this fragment only between
		// onResume and onPause.
		App.shared().nowPlayingManager().removeStateListener(this);
	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.now_playing, menu);
        // The manager adjusts the just-inflated now-playing items to match its current state.
        App.shared().nowPlayingManager().updateNowPlayingMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		// Each handled action returns true, and any other id falls through to the superclass
		// result.
		if (itemID == R.id.action_nowplaying) onNowPlaying();
		else if (itemID == R.id.action_nowplaying_play) onNowPlayingPlay();
		else if (itemID == R.id.action_nowplaying_pause) onNowPlayingPause();
		else return super.onOptionsItemSelected(item);
		return true;
	}

    /***********************************************************************************
	 * Now playing manager
	 ***********************************************************************************/

	public void onNowPlaying() {
		App.shared().nowPlayingManager().startNowPlayingActivity(getActivity());
	}

	public void onNowPlayingPlay() {
		App.shared().nowPlayingManager().play();
	}

	public void onNowPlayingPause() {
		App.shared().nowPlayingManager().pause();
	}
	
	@Override
	public void nowPlayingManagerStateChanged(NowPlayingManager manager, SSYouTubeVideoService.SSYouTubeVideoServiceState newState) {
		// Invalidating leads to onCreateOptionsMenu running again, which refreshes the now-playing
		// items.
		getActivity().invalidateOptionsMenu();
	}
    
	private void onShuffle()
    {
        SSListViewDataSource listViewDataSource = getDataSource();
        // With an empty list nothing happens. Otherwise the index falls in the range from 0 to
        // count - 1; for example, a count of 5 gives 0 to 4.
        if (listViewDataSource.getCount()>0)
        {
            Random r = new Random();
            int index = r.nextInt(listViewDataSource.getCount());
            
        	ChartDataSource dataSource = (ChartDataSource)listViewDataSource;
        	ArrayList<HashMap<String, Object>> videoList = dataSource.videoList();
    		Intent intent = VideoActivity.intent(getActivity(), videoList, index, SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Shuffle);
    		startActivity(intent);
        }
    }
    
    @Override
	public void onListViewCellSelected(SSListViewCell cell) {
    	// Selections on any cell that is not a ChartCell are ignored.
    	if (cell instanceof ChartCell)
    	{
    		SSListViewDataSource listViewDataSource = getDataSource();
    		ChartDataSource dataSource = (ChartDataSource)listViewDataSource;
        	ArrayList<HashMap<String, Object>> videoList = dataSource.videoList();
    		// The position is looked up from the cell's item in the data source rather than from
    		// the list view, so the header row does not shift it.
    		int position = listViewDataSource.getPosition(cell.item);
    		Intent intent = VideoActivity.intent(getActivity(), videoList, position, SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential);
    		startActivity(intent);
    	}
    }
}
