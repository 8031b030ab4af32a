/*
 * Artist search screen: a search field in the action bar filters the artist list by keyword, and
 * picking an artist opens that artist's songs. The keyword comes from the intent and is shared by
 * the menu set-up, the data source factory and the query listener. The artists data source is
 * built once; when its first load finishes, a search runs with the current keyword. Each search
 * stores the keyword, resets the data source and reloads the list.
 */
package com.brarefen.tubeelib.artists;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SearchView;

import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewSearchResultDataSource;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.R;
import com.brarefen.tubeelib.songs.SongsActivity;

public class SearchArtistsFragment extends SSSingleDataSourceListViewFragment
											implements SearchView.OnQueryTextListener{

	private ArtistsDataSource artistsDataSource;
	private SearchView searchView;
	private SSListViewSearchResultDataSource searchResultDataSource;
	public String keyword;

	@Override
	protected void readIntent(Intent intent) {
		// A system search intent carries its text under SearchManager.QUERY, and other launches
		// carry it under "keyword"; either extra may be absent, which leaves the keyword null.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			keyword = intent.getStringExtra(SearchManager.QUERY);
		}else{
			keyword = intent.getStringExtra("keyword");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// The ad view is shown only when the build is not the pro version.
		enabledAdView = !Constants.isPro();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search_artists_fragment, menu);

		// Set up searchview
		SearchView searchView = (SearchView) menu.findItem(
				R.id.action_search_field).getActionView();
		searchView.setIconifiedByDefault(false);
		searchView.setQuery(keyword, false);
		searchView.setQueryHint(getString(R.string.search_artists_hint));
		searchView.setOnQueryTextListener(this);
		this.searchView = searchView;
		
		// With no starting keyword the field takes focus right away so the user can type.
		if(keyword == null || keyword.length() == 0 ){
			this.searchView.requestFocus();
		}

	}

	@Override
	protected SSListViewDataSource createDataSource() {
		
		// The artists source is kept across resets, so it loads only once. The completion runs a
		// search only while the fragment is still attached to an activity.
		if(artistsDataSource == null){
			artistsDataSource = new ArtistsDataSource(getActivity(),this);
			artistsDataSource.requestReloading(new SSListViewDataSource.SSListViewDataSourceReloadingCompletionHandler() {
				
				@Override
				public void didFinishReloading(Object object,
						Throwable error) {
					if(getActivity() != null){
						searchKeyword(keyword);
					}
				}
			});
		}
		// A new filtering wrapper is built on each call around the shared artists source and is
		// given the current keyword.
		searchResultDataSource = new SSListViewSearchResultDataSource(getActivity(), this, artistsDataSource);
		searchResultDataSource.setKeyword(keyword);
		return searchResultDataSource;
	}
	
	/**
	 * The field is updated first so that a data source built after the reset filters by the new
	 * text.
	 */
	protected void searchKeyword(String keyword) {
		this.keyword = keyword;
		resetDataSource();
		requestReloading();
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// A null stored keyword always starts a search. Otherwise, identical text such as "ab"
		// after "ab" is skipped, so the list is not reloaded needlessly.
		if(keyword == null ||
				(keyword != null && !keyword.equals(newText))){
			searchKeyword(newText);
		}
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the submit as handled; the list already follows every text change.
		return true;
	}
	
	@Override
	public void onListViewCellSelected(SSListViewCell cell) {
		// The cast relies on ArtistCell rows holding ArtistItem objects, as ArtistItem.createCell
		// provides.
		if(cell instanceof ArtistCell){
			ArtistItem item = (ArtistItem)cell.item;
			Intent intent = SongsActivity.intent(getActivity(), 
					item.getSongsUrl(), item.getText());
			startActivity(intent);
		}
		// Focus is cleared for any selected row, which closes the field's keyboard.
		searchView.clearFocus();
	}
	

}
