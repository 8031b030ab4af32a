/*
 * Loads the artist list for the country saved in preferences as JSON and turns each entry into an
 * ArtistItem. It also keeps section indexes over the loaded items so a list view can fast-scroll
 * by section. The constructor fixes the URL, sets a cache-first policy and picks the section style
 * from the UI language and country. Each time an update ends, the sections are rebuilt before the
 * base class finishes.
 */
package com.brarefen.tubeelib.artists;

import android.content.Context;
import android.widget.SectionIndexer;

import com.brarefen.sslib.SSApplication;
import com.brarefen.sslib.SSHttpRequest;
import com.brarefen.sslib.SSJsonDataSourceFetcher;
import com.brarefen.sslib.SSListViewActionListener;
import com.brarefen.sslib.SSListViewItem;
import com.brarefen.sslib.SSListViewSectionGenerator;
import com.brarefen.tubeelib.Constants;
import com.brarefen.tubeelib.settings.Preferences;

import java.util.Locale;

import org.json.JSONObject;

public class ArtistsDataSource extends SSJsonDataSourceFetcher implements SectionIndexer{

	public static String getURL(String country) {
		// A null or "worldwide" country falls back to "US", so getURL(null) and
		// getURL("worldwide") give the same address, while "DE" is placed into the path unchanged.
		country = country == null || country.equals("worldwide") ? "US" : country;
		
		return String.format("http://catalog.example/data/artists/%s/artists.json" , country);
	}
	
	public ArtistsDataSource(Context context) {
		this(context, null);
	}

	public ArtistsDataSource(Context context,SSListViewActionListener delegate) {
		super(context,delegate, getURL(Preferences.shared().getString(Preferences.PREF_COUNTRY)));
		
		// Cache-first by default. ArtistsFragment switches this to a network reload only for the
		// length of a pull-to-refresh.
		this.cachePolicy = SSHttpRequest.SSHttpRequestCachePolicy.ReturnCacheDataElseLoad;
		
		if (Constants.isDisabledArtists()) {
			URL = "";
		}
		
		// The country is read once, here, so a later change needs a new instance.
		String country = Preferences.shared().getString(Preferences.PREF_COUNTRY);
		Locale locale = SSApplication.shared().getContext().getResources().getConfiguration().locale;
		// Kana sections are used only when the UI language is "ja" and the country is exactly
		// "JP". Japanese UI with "US", or any other language with "JP", gets the normal generator.
		boolean isKana = locale !=null && locale.getLanguage().equals("ja") && "JP".equals(country);
		sectionGenerator = new SSListViewSectionGenerator(isKana);
	}
	
	@Override
	public SSListViewItem itemFromObject(Object object) {
		// getString throws when "name", "kana" or "songs_url" is missing. That exception is
		// swallowed, so such an entry, like any object that is not a JSONObject, yields null.
		try{
			if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject)object;
				String name = jsonObject.getString("name");
				String kana = jsonObject.getString("kana");
				String songsUrl = jsonObject.getString("songs_url");
				ArtistItem item = new ArtistItem();
				item.setText(name);
				item.setSongsUrl(songsUrl);
				item.setRuby(kana);
				return item;
			}
		}catch(Exception e){
			//ignore
		}
		return null;
	}
	/**
	 * Always assigned in the constructor, so the SectionIndexer methods below can use it without a
	 * null check.
	 */
	private SSListViewSectionGenerator sectionGenerator;

	@Override
	public void endUpdateItems() {
		// Sections are rebuilt from the finished item set before super.endUpdateItems runs, so the
		// indexes already match the new items when the base class ends the update.
		setupIndexes();
		super.endUpdateItems();
	}
	
	private void setupIndexes() {
		sectionGenerator.setupSections(this);
	}

	/**
	 * The three SectionIndexer methods only pass through to the generator, so their results
	 * reflect the most recent setupSections call.
	 */
	@Override
	public int getPositionForSection(int section) {
		return sectionGenerator.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionGenerator.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return sectionGenerator.getSections();
	}
}
