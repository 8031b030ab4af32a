/*
 * Shows YouTube search results for a keyword and lets the user change it in an action bar
 * SearchView. The keyword comes from the launching intent and is passed to SearchVideoDataSource
 * when that data source is created. Submitting a new query stores it, rebuilds the data source and
 * reloads. A header button saves the current keyword. Long-pressing a video offers playlist,
 * share, open and copy-URL actions. Tapping a video opens the player with the whole result list.
 */
package com.brarefen.tubeelib.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.Toast;

import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.AppUtils;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.database.SavedSearchManager;
import com.brarefen.tubeelib.video.VideoActivity;
import com.brarefen.tubeelib.videos.VideoCell;
import com.brarefen.tubeelib.videos.VideoData;
import com.brarefen.tubeelib.videos.VideoItem;
import com.brarefen.youtube.SSYouTubeVideoService;

public class SearchVideoFragment extends SSSingleDataSourceListViewFragment implements SearchView.OnQueryTextListener {

	/**
	 * This one field is shared by readIntent, createDataSource, the save button and the search
	 * view.
	 */
	public String keyword;
	private SearchVideoDataSource searchVideoDataSource;
	private SearchView searchView;
	
	@Override
	protected void readIntent(Intent intent) {
		// a system search delivers the keyword as the search query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			this.keyword = intent.getStringExtra(SearchManager.QUERY);
		}
		else {
			this.keyword = intent.getStringExtra("keyword");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(true);
		
		// Ads are enabled only for non-pro builds.
		this.enabledAdView = !Constants.isPro();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.registerForContextMenu(getListView());

		{
			// A header row above the results holds the keyword save button.
			SearchVideoToolView view = new SearchVideoToolView(getActivity());
			this.getListView().addHeaderView(view);
			view.saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null or empty keywords are ignored: no toast is shown and nothing is saved.
					// A saved keyword is what SearchFragment lists.
					if (SearchVideoFragment.this.keyword != null && SearchVideoFragment.this.keyword.length() > 0) {
						Toast.makeText(	
								SearchVideoFragment.this.getActivity(), 
								SearchVideoFragment.this.getActivity().getString(R.string.saved_keyword, SearchVideoFragment.this.keyword), Toast.LENGTH_LONG).show();
						SavedSearchManager.shared().addKeyword(SearchVideoFragment.this.keyword);						
					}
				}
			});			
		}
	}		
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		this.getActivity().getMenuInflater().inflate(R.menu.search_video_fragment_context, menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.video_search_fragment, menu);

		// The search field lives in the action bar menu item, shown expanded rather than as an
		// icon.
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search_field).getActionView();

		searchView.setIconifiedByDefault(false);
		// The field is filled with the current keyword without submitting, so no reload is started
		// here.
		searchView.setQuery(this.keyword, false);
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setOnQueryTextListener(this);

		this.searchView = searchView;
		// When the screen opens with no keyword, as from the search buttons, the field takes focus
		// so the user can type straight away.
		if (this.keyword == null || this.keyword.length() == 0) {
			this.searchView.requestFocus();
		}
	}

	@Override
	protected SSListViewDataSource createDataSource() {
		// A reference is kept because onListViewCellSelected needs videoList() from this concrete
		// type.
		this.searchVideoDataSource = new SearchVideoDataSource(this.getActivity(), this, this.keyword);
		return this.searchVideoDataSource;
	}

	@Override
	public void onStart() {
		super.onStart();
	}	

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any of the four known actions counts as handled. Other ids fall through to the
		// superclass.
		boolean ret = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		SSListViewDataSource dataSource = this.getDataSource();
		VideoItem videoItem = (VideoItem)dataSource.getItem((int) info.id);
		VideoData videoData = null;
		// If the position has no item, videoData stays null and is passed to AppUtils as null.
		if (videoItem instanceof VideoItem) {
			videoData = videoItem.getVideoData();
		}

		int itemId = item.getItemId();
		if (itemId == R.id.action_add_to_playlist) {
			AppUtils.addToPlaylist(this.getActivity(), videoData);
		}
		else if (itemId == R.id.action_share) {
			AppUtils.share(this.getActivity(), videoData);
		}
		else if (itemId == R.id.action_open_in) {
			AppUtils.openIn(this.getActivity(), videoData);
		}
		else if (itemId == R.id.action_copy_url) {
			AppUtils.copyURL(this.getActivity(), videoData);
		}
		else {
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView handle typing itself. Results change only on submit.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The keyword is set before the reset, because createDataSource builds the new data source
		// from this field.
		this.keyword = query;
		this.resetDataSource();
		this.requestReloading();
		// Returning true tells the SearchView the submit is handled.
		return true;
	}

	@Override
	public void onListViewCellSelected(SSListViewCell cell) {
		// Only video rows open the player. It receives every loaded result plus the tapped item's
		// position and plays them in sequential continuous mode.
		if (cell instanceof VideoCell) {
			
			SSListViewDataSource dataSource = this.getDataSource();
			
			Intent intent = VideoActivity.intent(
					this.getActivity(), 
					((SearchVideoDataSource)dataSource).videoList(),
					dataSource.getPosition(cell.item), 
					SSYouTubeVideoService.SSYouTubeVideoContinuousMode.Sequential);
					
			this.startActivity(intent);
		}
	}


	
}
