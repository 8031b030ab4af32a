/*
 * Shows the artist list, backed by an ArtistsDataSource that uses this fragment as its delegate.
 * After the activity is created it turns on always-visible fast scrolling and puts a tool bar with
 * a search button above the list. The layout change depends on whether ads are shown.
 * Pull-to-refresh switches the data source to a network-only load, and the cache-first policy
 * comes back once the reload finishes. Tapping an artist opens its songs. The fragment listens for
 * preference changes only while a data source exists, and a country change resets the data source.
 */
package com.brarefen.tubeelib.artists;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brarefen.sslib.SSHttpRequest;
import com.brarefen.sslib.SSListViewCell;
import com.brarefen.sslib.SSListViewDataSource;
import com.brarefen.sslib.SSListViewToolView;
import com.brarefen.sslib.SSPreferences;
import com.brarefen.sslib.SSSingleDataSourceListViewFragment;
import com.brarefen.sslib.SSUtil;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.settings.Preferences;
import com.brarefen.tubeelib.songs.SongsActivity;

public class ArtistsFragment extends SSSingleDataSourceListViewFragment
											implements SSPreferences.OnPreferenceChangeListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set right after super.onCreate so the flag is ready when addSearchButton, called from
		// onActivityCreated, picks a layout path.
		enabledAdView = !Constants.isPro();
	}
	
	@Override
	protected SSListViewDataSource createDataSource() {
		return new ArtistsDataSource(getActivity(),this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setFastScrollAlwaysVisible(true);
		getListView().setFastScrollEnabled(true);
		addSearchButton();
		
		ListView lv = getListView();
		// The 32dp right padding, with scrollbars drawn over it, keeps rows clear of the
		// always-visible fast-scroll track.
		lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		lv.setPadding(0,0,SSUtil.dpToPixel(32),0);
		
	}
	private void addSearchButton() {
		ArtistsToolView view = new ArtistsToolView(getActivity());
		view.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = SearchArtistsActivity.Intent(getActivity(),"");
				startActivity(intent);
			}
		});
		LinearLayout layout;
		LinearLayout.LayoutParams layoutParams;
		// With ads on, the list's grandparent is cast to a LinearLayout, and the tool view is put
		// at index 0 so it sits above the existing content.
		if(enabledAdView){
			PullToRefreshListView lv = getPullToRefreshListView();
			ViewGroup parent = (ViewGroup)lv.getParent();
			if(parent != null){
				parent = (ViewGroup)parent.getParent();
			}
			layout = (LinearLayout)parent;
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					SSUtil.dpToPixel(SSListViewToolView.HEIGHT));
			layoutParams.gravity = Gravity.TOP;
			layout.addView(view,0,layoutParams);
			
		}else{

			// Without ads, the list is taken out of its parent and rebuilt inside a new vertical
			// LinearLayout. The new layout is appended to the parent rather than put back at the
			// old index.
			PullToRefreshListView lv = getPullToRefreshListView();
			ViewGroup parent = (ViewGroup)lv.getParent();
			int index = parent.indexOfChild(lv);
			parent.removeViewAt(index);
			
			layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			parent.addView(layout);
			
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					SSUtil.dpToPixel(SSListViewToolView.HEIGHT));
			layoutParams.gravity = Gravity.TOP;
			layout.addView(view,0,layoutParams);
			
			// A zero-height child with weight 1 takes all height left under the fixed-height tool
			// view, and the list fills that child.
			LinearLayout listViewBase = new LinearLayout(getActivity());
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			layoutParams.weight = 1;
			layout.addView(listViewBase,layoutParams);
			
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			listViewBase.addView(lv,layoutParams);
		}
	}
	@Override
	public void onCreatedDataSource() {
		super.onCreatedDataSource();
		// Registration here and removal in onDestroyDataSource keep the listener tied to the data
		// source's lifetime.
		Preferences.shared().addOnPreferenceChangeListener(this);
	}
	@Override
	public void onDestroyDataSource() {
		super.onDestroyDataSource();
		Preferences.shared().removeOnPreferenceChangeListener(this);
	}
	@Override
	public void onPullToRefresh() {
		ArtistsDataSource datasource = (ArtistsDataSource)getDataSource();
		// Only the next load bypasses the cache. didFinishReloading restores cache-first whether
		// or not the reload failed.
		datasource.cachePolicy = SSHttpRequest.SSHttpRequestCachePolicy.ReloadIgnoringLocalCacheData;
	}
	
	@Override
	protected void didFinishReloading(Throwable error) {
		super.didFinishReloading(error);
		
		ArtistsDataSource datasource = (ArtistsDataSource)getDataSource();
		datasource.cachePolicy = SSHttpRequest.SSHttpRequestCachePolicy.ReturnCacheDataElseLoad;
	}
	
	@Override
	public void onListViewCellSelected(SSListViewCell cell) {
		// The cast holds because ArtistsDataSource.itemFromObject builds only ArtistItem
		// instances, or null.
		ArtistItem item = (ArtistItem)cell.item;
		Intent intent = SongsActivity.intent(getActivity(), 
				item.getSongsUrl(), item.getText());
		startActivity(intent);
	}

	@Override
	public void onPreferenceChanged(SSPreferences preferences, String key) {
		// Other keys are ignored. The data source reads the country only in its constructor, so
		// the reset is what makes a new country take effect.
		if(key.equals(Preferences.PREF_COUNTRY)){
			resetDataSource();
		}
	}
}
